// Stand-in for Google Play services' Node (not served by any registry here).
package com.google.android.gms.wearable;

/** A device connected through the data layer. */
public interface Node {
    String getId();
}
