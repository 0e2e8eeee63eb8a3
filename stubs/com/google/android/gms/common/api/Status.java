// Stand-in for Google Play services' Status (not served by any registry here).
package com.google.android.gms.common.api;

/** Whether a call to the data layer went through. */
public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
