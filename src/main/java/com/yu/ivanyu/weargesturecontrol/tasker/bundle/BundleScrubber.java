package com.yu.ivanyu.weargesturecontrol.tasker.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * This class is used to sanitize bundles whose contents cannot be unparceled safely.
 * */

public final class BundleScrubber {

    /**
     * Helper method to scrub the extras of the intent.
     *
     * @param intent The intent containing the bundle to scrub.
     * @return {@code true} if the bundle was scrubbed, {@code false} otherwise.
     * @see BundleScrubber#scrub(Bundle)
     */
    public static boolean scrub(final Intent intent) {
        // A null intent has no extras to check, so nothing is scrubbed and the result is false.
        if (null == intent) {
            return false;
        }

        return scrub(intent.getExtras());
    }

    /**
     * Scrubs potentially unsafe class elements from the bundle
     *
     * @param bundle any Bundle
     * @return whether a Bundle was scrubbed.  Returns true if the Bundle was cleared, false otherwise or if the Bundle is null.
     */
    public static boolean scrub(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        // Forces the bundle to unparcel; failure means it holds unsafe content
        try{
            bundle.containsKey(null);
        } catch(final Exception e) {
            // Any exception while unparceling empties the whole bundle, so callers then see no
            // keys at all rather than partly read data.
            bundle.clear();
            return true;
        }

        return false;
    }

}
