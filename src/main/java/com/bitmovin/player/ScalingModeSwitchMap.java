package com.bitmovin.player;

import com.bitmovin.player.ui.ScalingMode;

// Maps ScalingMode constants to the case indices used in switch statements.
public final class ScalingModeSwitchMap {
    /**
     * The array has one slot per ScalingMode value, so every ordinal is a valid index. Modes not
     * set below read 0 and take the default branch.
     */
    public static final int[] $SwitchMap$com$bitmovin$player$ui$ScalingMode = new int[ScalingMode.values().length];

    static {
        $SwitchMap$com$bitmovin$player$ui$ScalingMode[ScalingMode.Zoom.ordinal()] = 1;
        $SwitchMap$com$bitmovin$player$ui$ScalingMode[ScalingMode.Stretch.ordinal()] = 2;
    }
}
