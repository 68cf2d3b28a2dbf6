/*
 * Static helpers for maps keyed by Long with list values. One copies a NavigableMap into a
 * ConcurrentSkipListMap; the other returns the entries between two keys, with both ends included.
 */
package com.bitmovin.player.util;

import java.util.List;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.jetbrains.annotations.NotNull;

public final class NavigableMaps {
    @NotNull
    public static final <T> ConcurrentSkipListMap<Long, List<T>> toConcurrentSkipListMap(@NotNull NavigableMap<Long, List<T>> map) {
        return NavigableMaps.copyToConcurrentSkipListMap(map);
    }


    private static final <T> ConcurrentSkipListMap<Long, List<T>> copyToConcurrentSkipListMap(NavigableMap<Long, List<T>> map) {
        return new ConcurrentSkipListMap<Long, List<T>>(map);
    }

    @NotNull
    public static final <T> NavigableMap<Long, List<T>> subMapInclusive(@NotNull NavigableMap<Long, List<T>> map, long from, long to) {
        return NavigableMaps.createSubMapInclusive(map, from, to);
    }


    private static final <T> NavigableMap<Long, List<T>> createSubMapInclusive(NavigableMap<Long, List<T>> map, long from, long to) {
        // The result is a live view backed by map rather than a copy. Keys 0, 5 and 10 with from 5
        // and to 10 give 5 and 10; from greater than to throws IllegalArgumentException.
        return map.subMap(from, true, to, true);
    }
}
