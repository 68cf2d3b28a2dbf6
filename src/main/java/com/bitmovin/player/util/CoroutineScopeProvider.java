/*
 * Builds coroutine scopes on the main dispatcher. It passes an optional name, which may be null,
 * together with that dispatcher to ScopeFactoryKt.createScope. It takes all its dispatchers from
 * one DefaultDispatcherProvider created with the instance.
 */
package com.bitmovin.player.util;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoroutineScopeProvider implements ScopeFactory {
    private final DispatcherProvider dispatchers = new DefaultDispatcherProvider();

    @NotNull
    @Override
    public DispatcherProvider getDispatchers() {
        return this.dispatchers;
    }

    @NotNull
    @Override
    public CoroutineScope createMainScope(@Nullable String name) {
        return ScopeFactoryKt.createScope(this.getDispatchers().getMainDispatcher(), name);
    }
}
