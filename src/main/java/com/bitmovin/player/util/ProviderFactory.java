/*
 * Each call returns a new ComponentFactory; nothing is cached between calls.
 */
package com.bitmovin.player.util;

import org.jetbrains.annotations.NotNull;

public final class ProviderFactory {
    @NotNull
    public static final ComponentFactory createComponentFactory() {
        return new ComponentFactory();
    }
}
