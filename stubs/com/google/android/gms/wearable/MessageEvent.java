// Stand-in for Google Play services' MessageEvent (not served by any registry here).
package com.google.android.gms.wearable;

/** A message received from the paired device. */
public class MessageEvent {
    private final String path;
    private final byte[] data;

    /**
     * A class built directly here. In Play services, MessageEvent is an interface.
     */
    public MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
