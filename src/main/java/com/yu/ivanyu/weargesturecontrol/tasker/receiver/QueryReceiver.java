package com.yu.ivanyu.weargesturecontrol.tasker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.yu.ivanyu.weargesturecontrol.tasker.TaskerPlugin;
import com.yu.ivanyu.weargesturecontrol.tasker.bundle.BundleScrubber;
import com.yu.ivanyu.weargesturecontrol.tasker.bundle.PluginBundleManager;
import com.yu.ivanyu.weargesturecontrolS.Constants;

/**
 * This is the "query" BroadcastReceiver for a condition.
 * <p/>
 * When the host needs to know whether a Condition is satisfied, it sends an ordered broadcast
 * to this Receiver.
 * <p/>
 * This Receiver compares the gesture passed with the event against the gesture chosen by the user
 * and sets the result code to satisfied or unsatisfied accordingly. If the stored bundle is invalid,
 * the Result Code is not changed.
 */
public final class QueryReceiver extends BroadcastReceiver {

    /**
     * @param context {@inheritDoc}.
     * @param intent the incoming {@link com.twofortyfouram.locale.api.Intent#ACTION_QUERY_CONDITION} Intent.  This
     *            should always contain the {@link com.twofortyfouram.locale.api.Intent#EXTRA_BUNDLE} that was saved by
     *            {@link com.yu.ivanyu.weargesturecontrol.tasker.ui.EditActivity}.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Any other action is ignored, and the result code stays as the broadcast set it.
        if(!com.twofortyfouram.locale.api.Intent.ACTION_QUERY_CONDITION.equals(intent.getAction()))
            return;

        // Scrubbing comes before any extra is read. An unparcel failure then clears the data
        // instead of throwing here, and the bundle read below is then null.
        BundleScrubber.scrub(intent);
        final Bundle bundle = intent.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);
        BundleScrubber.scrub(bundle);
        // An invalid or missing bundle leaves the result code unchanged.
        if(PluginBundleManager.isBundleValid(bundle)) {
            // Without pass-through data there is no gesture to compare, so the condition is
            // reported unsatisfied.
            final Bundle testBundle = TaskerPlugin.Event.retrievePassThroughData(intent);
            if(testBundle != null) {
                // A missing gesture reads as 0. No code in ALL_GESTURE_CODES is 0, so it never
                // matches a setting saved by EditActivity.
                final int gestureOfEvent = testBundle.getInt("WEAR_CONTROL_GESTURE_CODE", 0);

                // isBundleValid has already shown that this key holds an int.
                final int userSetting = bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_GESTURE_CODE);
                Log.v("myTag", "Comparing gesture event " + Constants.string(gestureOfEvent)
                        + "with user settings " + Constants.string(userSetting));

                if(userSetting == gestureOfEvent)
                    setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_SATISFIED);
                else
                    setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNSATISFIED);
            }
            else
                setResultCode(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNSATISFIED);
        }
    }

}
