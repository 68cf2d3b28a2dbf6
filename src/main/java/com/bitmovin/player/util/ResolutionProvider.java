/*
 * Supplies the current Resolution; the getter is declared never to return null.
 */
package com.bitmovin.player.util;

import org.jetbrains.annotations.NotNull;

public interface ResolutionProvider {

    @NotNull
    Resolution getResolution();
}
