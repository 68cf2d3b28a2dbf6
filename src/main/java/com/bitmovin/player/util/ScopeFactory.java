/*
 * Declares how to get dispatchers and create main-dispatcher coroutine scopes with an optional
 * name. The nested helper lets callers leave the name out.
 */
package com.bitmovin.player.util;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScopeFactory {

    @NotNull
    DispatcherProvider getDispatchers();

    @NotNull
    CoroutineScope createMainScope(@Nullable String name);

    public static final class ScopeFactoryDefaults {
        public static CoroutineScope createMainScope(ScopeFactory scopeFactory, String name, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createMainScope");
            } else {
                // Bit 0 of mask marks the name as omitted, so mask 1 replaces any passed name with
                // null before delegating. Any non-null handler throws instead.
                if ((mask & 1) != 0) {
                    name = null;
                }

                return scopeFactory.createMainScope(name);
            }
        }
    }
}
