package com.bitmovin.player.util;

import com.bitmovin.player.config.media.MediaSourceType;

// Ordinal lookup tables for switch statements over MediaSourceType
public final class MediaSourceTypeSwitchMap {
    /**
     * Sized by values().length, so every constant indexes safely. A constant not listed keeps 0
     * and falls to the default branch.
     */
    public static final int[] $SwitchMap$com$bitmovin$player$config$media$MediaSourceType = new int[MediaSourceType.values().length];
    public static final int[] $SwitchMap$com$bitmovin$player$config$media$MediaSourceType$;

    static {
        // Indices come from ordinal() when the class loads, so reordering the enum keeps the
        // mapping correct.
        MediaSourceType dash = MediaSourceType.DASH;
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType[dash.ordinal()] = 1;
        MediaSourceType hls = MediaSourceType.HLS;
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType[hls.ordinal()] = 2;
        MediaSourceType smooth = MediaSourceType.SMOOTH;
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType[smooth.ordinal()] = 3;
        MediaSourceType progressive = MediaSourceType.PROGRESSIVE;
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType[progressive.ordinal()] = 4;
        // Second table with the same contents as the first. Keep both in step when a case is
        // added.
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType$ = new int[MediaSourceType.values().length];
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType$[dash.ordinal()] = 1;
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType$[hls.ordinal()] = 2;
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType$[smooth.ordinal()] = 3;
        $SwitchMap$com$bitmovin$player$config$media$MediaSourceType$[progressive.ordinal()] = 4;
    }
}
