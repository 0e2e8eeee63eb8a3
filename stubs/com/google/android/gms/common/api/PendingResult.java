// Stand-in for Google Play services' PendingResult (not served by any registry here).
package com.google.android.gms.common.api;

/** The result of a data layer call; the loopback layer has it ready when the call returns. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
