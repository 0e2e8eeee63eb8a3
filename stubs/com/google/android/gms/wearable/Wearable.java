// Stand-in for Google Play services' Wearable entry point (not served by any registry here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** The loopback Wearable data layer: the paired device is this same app. */
public class Wearable {
    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
}
