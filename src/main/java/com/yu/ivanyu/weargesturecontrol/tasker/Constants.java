package com.yu.ivanyu.weargesturecontrol.tasker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Values shared by the plug-in's classes.
 */
public final class Constants {

    /**
     * @param context any Context
     * @return the app's versionCode from its manifest.
     */
    public static int getVersionCode(final Context context) {
        try {
            // Flags 0 ask only for the basic package info, which includes versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; a failure is rethrown unchecked rather than
            // returned as a code.
            throw new RuntimeException(e);
        }
    }

    private Constants() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
