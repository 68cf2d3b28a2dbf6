package com.bitmovin.player;

import com.bitmovin.player.ui.ScalingMode;

// Maps ScalingMode constants to the case indices used in switch statements.
public final class ScalingModeSwitchMap {
    /**
     * The array has one slot per ScalingMode value, so every ordinal is a valid index. Modes not
     * set below read 0 and take the default branch.
     */
    public static final int[] SCALING_MODE_CASES = new int[ScalingMode.values().length];

    static {
        SCALING_MODE_CASES[ScalingMode.Zoom.ordinal()] = 1;
        SCALING_MODE_CASES[ScalingMode.Stretch.ordinal()] = 2;
    }
}
