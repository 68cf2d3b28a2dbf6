// Stand-in for the Cast framework's cast device (stubs/, see README).
package com.google.android.gms.cast;

/** A receiver device on the network. */
public class CastDevice {
    private final String friendlyName;

    /** A device as discovery reports it; see CastContext.addDevice. */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
