// Stand-in for Google Play billing's purchase record; the stand-in store makes none.
package com.yu.ivanyu.weargesturecontrol.util;

public class Purchase {
    private String developerPayload = "";

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
