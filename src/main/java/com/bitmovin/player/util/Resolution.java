/*
 * An immutable width and height pair with value equality. equals is true for the same instance, or
 * for another Resolution with equal width and height. hashCode combines both, so equal values hash
 * alike.
 */
package com.bitmovin.player.util;

import org.jetbrains.annotations.Nullable;

public final class Resolution {
    private final int width;
    private final int height;

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof Resolution) {
                Resolution resolution = (Resolution) other;
                if (this.width == resolution.width && this.height == resolution.height) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // For example, 1920 by 1080 hashes to 1920 * 31 + 1080 = 60600.
        return this.width * 31 + this.height;
    }

    @Override
    public String toString() {
        return "Resolution(width=" + this.width + ", height=" + this.height + ")";
    }
}
