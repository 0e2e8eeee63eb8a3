package com.yu.ivanyu.weargesturecontrol.tasker.bundle;

import android.content.Context;
import android.os.Bundle;

import com.yu.ivanyu.weargesturecontrol.tasker.Constants;

/**
 * A class to create and verify plugin {@link Bundle}s.
 */

public final class PluginBundleManager {

    /**
     * Type: {@code int}.
     * <p/>
     * The gesture code chosen by the user.
     */
    /*
     * NOTE: Best practices are to store the version code as part of the Bundle, so that the plug-in can decide how to
     * interpret the input if the version code changes.
     */
    public static final String BUNDLE_EXTRA_GESTURE_CODE =
            "com.yu.ivanyu.weargesturecontrol.extra.GESTURE_CODE"; //$NON-NLS-1$

    /**
     * Type: int. The version code of the app that wrote the bundle, which generateBundle takes
     * from Constants.getVersionCode.
     */
    public static final String BUNDLE_EXTRA_INT_VERSION_CODE =
            "com.yu.ivanyu.weargesturecontrol.extra.INT_VERSION_CODE"; //$NON-NLS-1$


    /**
     * Method to verify the content of the bundle are correct.
     *
     * This method will not mutate {@code bundle}.
     *
     * @param bundle bundle to verify. May be null, which will always return false.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
    public static boolean isBundleValid(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }


        if (!bundle.containsKey(BUNDLE_EXTRA_GESTURE_CODE)
                || !bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE)) {
            return false;
        }

        // Exactly these two keys are allowed. Any extra key, even alongside both valid ones, makes
        // the bundle invalid.
        if (2 != bundle.keySet().size()) {
            return false;
        }

        // Differing defaults reveal a value of the wrong type
        if(bundle.getInt(BUNDLE_EXTRA_GESTURE_CODE, -1) !=
                bundle.getInt(BUNDLE_EXTRA_GESTURE_CODE, -2) ) {
            return false;
        }

        // This uses the same trick with defaults 0 and 1. A missing or non-int value returns each
        // default in turn, so the values differ and the check fails.
        if(bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 0) !=
                bundle.getInt(BUNDLE_EXTRA_INT_VERSION_CODE, 1) ) {
            return false;
        }

        return true;
    }

    /**
     * @param context Application context.
     * @return A plug-in bundle.
     */
    public static Bundle generateBundle(final Context context, final int gestureCode){
        final Bundle result = new Bundle();

        // Both keys are always written, so a generated bundle passes the exact two-key check in
        // isBundleValid.
        result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, Constants.getVersionCode(context));
        result.putInt(BUNDLE_EXTRA_GESTURE_CODE, gestureCode);

        return result;
    }

    /**
     * Private constructor prevents instantiation
     *
     * @throws UnsupportedOperationException because this class cannot be instantiated.
     */
    private PluginBundleManager() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

}
