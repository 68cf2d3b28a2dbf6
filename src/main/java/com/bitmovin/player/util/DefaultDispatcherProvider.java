/*
 * Supplies the kotlinx.coroutines default, main and IO dispatchers. Each is read from Dispatchers
 * once, when the instance is built, and every later call returns that same object.
 */
package com.bitmovin.player.util;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public final class DefaultDispatcherProvider implements DispatcherProvider {
    private final CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    /**
     * Kept as MainCoroutineDispatcher so that getMainDispatcher can return this narrower type, a
     * covariant override of the interface method.
     */
    private final MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
    private final CoroutineDispatcher ioDispatcher = Dispatchers.getIO();

    @NotNull
    @Override
    public CoroutineDispatcher getDefaultDispatcher() {
        return this.defaultDispatcher;
    }

    @NotNull
    @Override
    public CoroutineDispatcher getIoDispatcher() {
        return this.ioDispatcher;
    }

    @NotNull
    @Override
    public MainCoroutineDispatcher getMainDispatcher() {
        return this.mainDispatcher;
    }
}
