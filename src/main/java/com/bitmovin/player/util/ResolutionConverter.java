/*
 * Converts an android.graphics.Point to a Resolution, reading x as width and y as height. A null
 * point throws NullPointerException.
 */
package com.bitmovin.player.util;

import android.graphics.Point;

public final class ResolutionConverter {
    /**
     * Convert a Point to Resolution.
     */
    public static final Resolution toResolution(android.graphics.Point point) {
        return ResolutionConverter.createResolution(point);
    }

    private static final Resolution createResolution(Point point) {
        return new Resolution(point.x, point.y);
    }
    public ResolutionConverter() {
    }
}
