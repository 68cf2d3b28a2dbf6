// Stand-in for the Cast framework's session (stubs/, see README).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session with a cast device. It records the messages sent to the receiver, and
 * receiveMessage delivers one from the receiver to the callback set for its namespace.
 */
public class CastSession {
    private final CastDevice castDevice;
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
    private final Map<String, List<String>> sentMessages = new HashMap<>();
    private boolean connected;

    CastSession(CastDevice castDevice) {
        this.castDevice = castDevice;
    }

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public void sendMessage(String namespace, String message) {
        sentMessages.computeIfAbsent(namespace, key -> new ArrayList<>()).add(message);
    }

    /** The messages sent on the namespace, oldest first. */
    public List<String> getSentMessages(String namespace) {
        return sentMessages.getOrDefault(namespace, new ArrayList<>());
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
        callbacks.put(namespace, callback);
    }

    /** The receiver sends a message; it reaches the callback set for the namespace, if any. */
    public void receiveMessage(String namespace, String message) {
        Cast.MessageReceivedCallback callback = callbacks.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(castDevice, namespace, message);
        }
    }
}
