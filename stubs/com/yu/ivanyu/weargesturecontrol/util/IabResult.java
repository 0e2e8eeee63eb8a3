// Stand-in for Google Play billing's result of a billing call.
package com.yu.ivanyu.weargesturecontrol.util;

public class IabResult {
    private final boolean success;

    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
