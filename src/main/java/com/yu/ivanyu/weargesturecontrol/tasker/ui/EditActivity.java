package com.yu.ivanyu.weargesturecontrol.tasker.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yu.ivanyu.weargesturecontrol.R;
import com.yu.ivanyu.weargesturecontrol.tasker.bundle.BundleScrubber;
import com.yu.ivanyu.weargesturecontrol.tasker.bundle.PluginBundleManager;
import com.yu.ivanyu.weargesturecontrolS.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This is the "Edit" activity for a Locale Plug-in.
 * <p/>
 * It lets the user pick a gesture and, unless canceled, saves the choice back to the host
 * when the activity finishes.
 *
 * @see com.twofortyfouram.locale.api.Intent#ACTION_EDIT_CONDITION
 * @see com.yu.ivanyu.weargesturecontrol.tasker.receiver.QueryReceiver
 */

public final class EditActivity extends AbstractPluginActivity {

    /**
     * This is set in onCreate. finish() dereferences it, so it must be set before finish() runs.
     */
    private ListView mList = null;

    /**
     * Called when the activity is starting.
     *
     * @param icicle If the activity is being re-initialized after previously being shut down then this Bundle
     *            contains the data it most recently supplied. Otherwise it is null.
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        /*
         * A Locale Intent will contain EXTRA_BUNDLE, a Bundle that was previously encoded by
         * this plugin. The bundle is optional. If it is not present, the user is creating a new setting.
         */
        // Scrub the intent for plug-in.
        BundleScrubber.scrub(getIntent());

        // This is null when the host starts a new setting or when scrubbing cleared the extras.
        // isBundleValid below handles null.
        final Bundle localeBundle = getIntent().getBundleExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE);

        // Scrub the bundle for this plug-in.
        BundleScrubber.scrub(localeBundle);

        /*
         * We inflate the layout every time.
         */
        setContentView(R.layout.tasker_main);
        mList = (ListView)findViewById(android.R.id.list);

        /*
         * Populate the ListView choices.
         */
        final List<String> values = new ArrayList<String>();
        // List rows follow the order of ALL_GESTURE_CODES, so a row position is an index into that
        // array. finish() and getPositionForIdInArray both rely on this.
        for(int gesture : Constants.ALL_GESTURE_CODES){
            values.add(Constants.string(gesture));
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, android.R.id.text1, values);
        mList.setAdapter(adapter);

        /* If there is no saved state of the current activity, check to see if
         * the Intent has a properly formatted bundle for us
         */
        if (null == icicle) {



            /*
             * If a bundle is present, then the user is editing an existing state that was previously
             * saved by this plugin.
             */
            if (PluginBundleManager.isBundleValid(localeBundle)) {
                final int setting =
                        localeBundle.getInt(PluginBundleManager.BUNDLE_EXTRA_GESTURE_CODE);

                // This throws NoSuchElementException if the saved code is not in
                // ALL_GESTURE_CODES.
                int position = getPositionForIdInArray(getApplicationContext(), setting);

                // This runs only when icicle is null, so a recreated activity keeps the state
                // restored from icicle rather than the saved bundle.
                mList.setItemChecked(position, true);
            }

        }

    }

    @Override
    public void finish() {
        // A canceled edit, or one with no checked row, sets no result here.
        if (!isCanceled()) {
            if (mList.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {

                // The row position indexes ALL_GESTURE_CODES directly. For example, row 2 gives
                // RAISED_CW_DOUBLE_TWIST (102), not code order.
                final int position = mList.getCheckedItemPosition();

                // The host will pass this along to both EditActivity and QueryReceiver
                // The resulting Bundle should always be the same data type regardless of this intent's extras

                final int setting =
                        Constants.ALL_GESTURE_CODES[position];

                final Intent resultIntent = new Intent();

                /*
                 * This extra is the data to ourselves: either for the purposes of
                 * modifying ourselves or the Locale Plug-in host.
                 */
                final Bundle resultBundle = PluginBundleManager.generateBundle(getApplicationContext(), setting);
                resultIntent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE, resultBundle);

            /*
             * This is the blurb concisely describing what the user sees of a condition plug-in in the
             * host UI.
             */
                resultIntent.putExtra(com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB, ("- " + Constants.string(Constants.ALL_GESTURE_CODES[position])));

                // The result must be set before super.finish(), because finishing hands the result
                // to the caller.
                this.setResult(RESULT_OK, resultIntent);
            }
        }

        super.finish();
    }

    /**
     * @hide Helper method to get resource of Array
     * @param context - any Context
     * @param arrayId - the primary id of the Array
     * @param position - the position of the resource in the Array
     * @return {@code int} resource id of the Array element
     * @throws IndexOutOfBoundsException if no resource is found at {@code position}
     * @see EditActivity#getPositionForIdInArray(Context, int)
     */
    static int getResourceIdForPositionInArray(final Context context, final int arrayId, final int position) {
        TypedArray gestures = null;

        try {
            gestures = context.getResources().obtainTypedArray(arrayId);
            final int iconId = gestures.getResourceId(position, 0);
            // A 0 id, the default given above, is treated as not found and reported as
            // IndexOutOfBoundsException.
            if (0 != iconId) {
                return iconId;
            }

            throw new IndexOutOfBoundsException();
        } finally {
            // The finally block recycles the TypedArray on both the return path and the throw
            // path. It stays null only if obtainTypedArray itself failed.
            if (null != gestures) {
                gestures.recycle();
            }
        }

    }

    /**
     * @hide Helper method to get position for an item in an array
     * @param context - any Context
     * @param gestureCode - the gesture code to look for
     * @return {@code int} the position for the list
     * @throws java.util.NoSuchElementException if the gesture code isn't found
     * @see EditActivity#getResourceIdForPositionInArray(Context, int, int)
     */
    static int getPositionForIdInArray(final Context context, final int gestureCode){

        // The return value is the gesture code's index. For example, 107 returns 6.
        Integer[] gestCodes = Constants.ALL_GESTURE_CODES;

        for (int i = 0; i < gestCodes.length; i++) {

            // gestCodes[i] is unboxed, so this compares values rather than Integer identity.
            if (gestCodes[i] == gestureCode) {
                return i;
            }
        }

        throw new NoSuchElementException();
    }


}
