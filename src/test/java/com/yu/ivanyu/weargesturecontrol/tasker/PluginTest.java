/*
 * Robolectric tests of the Tasker condition plug-in. EditActivity lists the gestures, saves the
 * chosen one as a bundle and blurb or cancels, and reopens with a saved gesture checked.
 * QueryReceiver answers the query-condition ordered broadcast by comparing the saved gesture with
 * the one carried as pass-through data. firedGesture builds that data as the phone does, by
 * calling PhoneListener.taskerEvent and reading the broadcast it sends. query sends the host's
 * broadcast with a final receiver that reads back the result code.
 */
package com.yu.ivanyu.weargesturecontrol.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.twofortyfouram.locale.api.R;
import com.yu.ivanyu.weargesturecontrol.tasker.bundle.PluginBundleManager;
import com.yu.ivanyu.weargesturecontrol.tasker.receiver.QueryReceiver;
import com.yu.ivanyu.weargesturecontrol.tasker.ui.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private static final String QUERY = com.twofortyfouram.locale.api.Intent.ACTION_QUERY_CONDITION;
    /**
     * Initial result code of every query broadcast. A receiver that sets no result leaves it
     * unchanged, which is how the tests see a query that was not answered.
     */
    private static final int UNKNOWN = com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNSATISFIED + 1;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void editPicksAGestureAndReturnsBundleAndBlurb() {
        EditActivity activity = edit(null);
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("Raised Clockwise Twist", list.getAdapter().getItem(0));
        // Row 2 saves gesture code 102, whose blurb is the raised clockwise twist name with X2
        // added.
        shadowOf(list).performItemClick(2);
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.twofortyfouram_locale_menu_save));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Bundle bundle = result.getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);
        assertTrue(PluginBundleManager.isBundleValid(bundle));
        assertEquals(102, bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_GESTURE_CODE));
        assertEquals(1, bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_INT_VERSION_CODE));
        assertEquals("- Raised Clockwise Twist X2", result.getStringExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB));
    }

    @Test
    public void dontSaveReturnsNothingAndASavedBundleChecksItsRow() {
        EditActivity activity = edit(null);
        ((ListView) activity.findViewById(android.R.id.list)).setItemChecked(3, true);
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.twofortyfouram_locale_menu_dontsave));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        // A bundle for gesture 110 reopens the editor with row 7 checked, so saved codes map back
        // to their list rows.
        EditActivity again = edit(PluginBundleManager.generateBundle(app, 110));
        assertEquals(7, ((ListView) again.findViewById(android.R.id.list)).getCheckedItemPosition());
    }

    @Test
    public void queryIsSatisfiedOnlyByTheGesturePassedThrough() {
        Bundle saved = PluginBundleManager.generateBundle(app, 109);
        assertEquals(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_SATISFIED, query(QUERY, saved, firedGesture(109)));
        assertEquals(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNSATISFIED, query(QUERY, saved, firedGesture(110)));
        // Without pass-through data the receiver still answers, with unsatisfied, unlike the two
        // cases below.
        assertEquals(com.twofortyfouram.locale.api.Intent.RESULT_CONDITION_UNSATISFIED, query(QUERY, saved, null));
        // An extra key makes the receiver leave the code at UNKNOWN, and a broadcast with any
        // other action is likewise left unanswered.
        saved.putString("extra", "key");
        assertEquals(UNKNOWN, query(QUERY, saved, firedGesture(109)));
        assertEquals(UNKNOWN, query("other", PluginBundleManager.generateBundle(app, 109), firedGesture(109)));
    }

    private EditActivity edit(Bundle saved) {
        // Explicit component with the Locale edit action, carrying the saved bundle only when one
        // is given.
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.EDIT_CONDITION").setClass(app, EditActivity.class);
        if (saved != null) {
            intent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, saved);
        }
        // setup runs the activity through create, start, resume and visible, so the list and the
        // options menu exist.
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /** The pass-through data of the REQUEST_QUERY that the phone sends when the gesture fires. */
    private Bundle firedGesture(int gesture) {
        // Clearing first ensures that index 0 below is the broadcast taskerEvent sent.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(com.yu.ivanyu.weargesturecontrol.PhoneListener.class).create().get().taskerEvent(gesture);
        return TaskerPlugin.Event.retrievePassThroughData(shadowOf(app).getBroadcastIntents().get(0));
    }

    /** Sends the host's ordered broadcast to the plug-in's receiver and returns the result code. */
    private int query(String action, Bundle saved, Bundle passThrough) {
        // Addressed to QueryReceiver by component, so only it and the final receiver see the
        // broadcast.
        Intent intent = new Intent(action).setComponent(new ComponentName(app, QueryReceiver.class))
                .putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, saved);
        if (passThrough != null) {
            TaskerPlugin.Event.addPassThroughData(intent, passThrough);
        }
        // Single-element array, since the anonymous receiver can capture only effectively final
        // locals.
        int[] result = new int[1];
        // The final receiver runs after QueryReceiver and reads the code it set, or UNKNOWN if it
        // set none.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, UNKNOWN, null, null);
        // Broadcasts are delivered on the main looper, so idling runs both receivers before
        // result[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }
}
