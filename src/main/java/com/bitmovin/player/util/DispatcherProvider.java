/*
 * Abstracts where coroutine work runs by exposing main, default and IO dispatchers, so callers
 * such as CoroutineScopeProvider don't read Dispatchers themselves.
 */
package com.bitmovin.player.util;

import kotlinx.coroutines.CoroutineDispatcher;

import org.jetbrains.annotations.NotNull;

public interface DispatcherProvider {

    @NotNull
    CoroutineDispatcher getMainDispatcher();

    @NotNull
    CoroutineDispatcher getDefaultDispatcher();

    @NotNull
    CoroutineDispatcher getIoDispatcher();
}
