/*
 * Extends the error event with the offline content it concerns, letting error listeners tell which
 * content failed; the content is set once at construction.
 */
package com.bitmovin.player.offline.event.data;

import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.offline.OfflineContent;

public class OfflineErrorEvent extends ErrorEvent {

    private OfflineContent offlineContent;

    public OfflineErrorEvent(int code, String message, OfflineContent offlineContent) {
        super(code, message);

        this.offlineContent = offlineContent;
    }

    public OfflineContent getOfflineContent() {
        return offlineContent;
    }

}
