/*
 * Holds one event emitter for offline events, created on the first getInstance call and returned
 * by every later call.
 */
package com.bitmovin.player.offline.event;

import com.bitmovin.player.services.event.BaseEventEmitter;

public class OfflineEventEmitter extends BaseEventEmitter {

    private static OfflineEventEmitter instance;

    public static OfflineEventEmitter getInstance() {
        if (instance == null) {
            instance = new OfflineEventEmitter();
        }
        return instance;
    }
}
