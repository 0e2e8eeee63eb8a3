package com.yu.ivanyu.weargesturecontrol.tasker;

import android.content.Intent;
import android.os.Bundle;

import java.util.Random;

/**
 * Tasker's plug-in protocol, the parts this plug-in uses.
 */
public final class TaskerPlugin {

    /**
     * Extra under which Tasker hands a REQUEST_QUERY's pass-through bundle on to the QUERY_CONDITION.
     */
    private static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
    /**
     * Key inside the pass-through bundle, not an extra on the intent itself.
     */
    private static final String KEY_PASS_THROUGH_MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";

    public static final class Event {

        /**
         * Adds the data to the pass-through bundle of a REQUEST_QUERY intent.
         */
        public static void addPassThroughData(final Intent requestQueryIntent, final Bundle data) {
            // putAll overwrites keys already in the bundle, including the message ID if the data
            // holds that key.
            passThroughBundle(requestQueryIntent).putAll(data);
        }

        /**
         * Puts a new message ID into the pass-through bundle, so the host sees each request as a new
         * event, and returns it.
         */
        public static int addPassThroughMessageID(final Intent requestQueryIntent) {
            // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE - 1, so adding 1 gives 1 to
            // MAX_VALUE: never 0 and no overflow.
            final int id = new Random().nextInt(Integer.MAX_VALUE) + 1;
            passThroughBundle(requestQueryIntent).putInt(KEY_PASS_THROUGH_MESSAGE_ID, id);
            return id;
        }

        /**
         * @return the pass-through bundle of a QUERY_CONDITION intent, or null if it has none.
         */
        public static Bundle retrievePassThroughData(final Intent queryConditionIntent) {
            // Callers must handle null when the host sent no pass-through data.
            return queryConditionIntent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
        }

        private static Bundle passThroughBundle(final Intent intent) {
            Bundle bundle = intent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
            // The bundle is created and attached on first use only; later calls find it and add to
            // it.
            if (null == bundle) {
                bundle = new Bundle();
                intent.putExtra(EXTRA_PASS_THROUGH_DATA, bundle);
            }
            return bundle;
        }
    }

    private TaskerPlugin() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
