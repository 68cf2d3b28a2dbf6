package com.bitmovin.player.api.ui

/**
 * Specifies the scaling mode of the content displayed by the {@link PlayerView} instance.
 */
enum class ScalingMode {
    /**
     * The content will be scaled keeping the aspect ratio to fit into the PlayerView bounds.
     */
    Fit,
    /**
     * The content will be scaled without keeping the aspect ratio to exactly fill the PlayerView bounds.
     */
    Stretch,
    /**
     * The content will be scaled keeping the aspect ratio to fill the PlayerView bounds. Parts of the content might not be visible due to this.
     */
    Zoom
}
