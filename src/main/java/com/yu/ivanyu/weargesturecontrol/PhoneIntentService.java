/*
 * Sends phone-side settings to every connected watch node over the Wearable message API. Each of
 * the three static helpers starts this service with its own action string. onHandleIntent then
 * runs on the IntentService worker thread and builds either a preference snapshot or the rotation
 * maxima of the active gesture profile. Both paths hand a DataMap to sendDataMapToWatch, which
 * connects a fresh GoogleApiClient, sends the bytes to each node and disconnects.
 */
package com.yu.ivanyu.weargesturecontrol;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PhoneIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String ACTION_SEND_WATCH_DATA = "com.yu.ivanyu.weargesturecontrol.action.SWD";
    private static final String ACTION_UPDATE_WATCH_DATA = "com.yu.ivanyu.weargesturecontrol.action.UWD";
    private static final String ACTION_SEND_WATCH_MAXROTS = "com.yu.ivanyu.weargesturecontrol.action.SWMR";

    private static final String EXTRA_SETTING_KEY = "com.yu.ivanyu.weargesturecontrol.extra.SK";

    /**
     * Queues a send of just the one preference named by settingKey.
     */
    public static void sendSettingToWatch(Context context, String settingKey) {
        Intent intent = new Intent(context, PhoneIntentService.class);
        intent.setAction(ACTION_UPDATE_WATCH_DATA);
        intent.putExtra(EXTRA_SETTING_KEY, settingKey);
        context.startService(intent);
    }

    /**
     * Queues a send of every preference whose key starts with "WATCH_CONFIG_DATA", plus the
     * rotation maxima.
     */
    public static void sendAllSettingsToWatch(Context context) {
        Intent intent = new Intent(context, PhoneIntentService.class);
        intent.setAction(ACTION_SEND_WATCH_DATA);
        context.startService(intent);
    }

    public static void sendAllMaxRotsToWatch(Context context) {
        Intent intent = new Intent(context, PhoneIntentService.class);
        intent.setAction(ACTION_SEND_WATCH_MAXROTS);
        context.startService(intent);
    }

    public PhoneIntentService() {
        super("PhoneIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The checks are separate ifs, but each compares against a distinct action, so at most one
        // of them runs per intent.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_SEND_WATCH_DATA.equals(action)) {
                sendWatchData(true, "");
            }

            if (ACTION_UPDATE_WATCH_DATA.equals(action)) {
                // The extra must be set, because sendWatchData calls equals on this key.
                final String key = intent.getStringExtra(EXTRA_SETTING_KEY);
                sendWatchData(false, key);
            }

            if (ACTION_SEND_WATCH_MAXROTS.equals(action)) {
                sendWatchRots();
            }
        }
    }

    /**
     * The blocking calls blockingConnect and await are used here because the method runs on the
     * service's worker thread.
     */
    private void sendDataMapToWatch(DataMap map) {
        byte[] rawData = map.toByteArray();
        GoogleApiClient googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleClient.blockingConnect();

        // The connection callbacks below do nothing, so success is judged only by isConnected
        // after the blocking connect; if it fails, nothing is sent.
        if (googleClient.isConnected()) {
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();

            // Every node gets the same bytes on the PATH_TO_WATCH_SERVICE path, and await makes
            // the sends run one after another.
            for (Node node : nodes.getNodes()) {
                Wearable.MessageApi.sendMessage(googleClient, node.getId(),
                        getString(R.string.PATH_TO_WATCH_SERVICE), rawData)
                        .await();
            }
        }

        // Runs whether or not the connection succeeded, so each call leaves no client connected.
        googleClient.disconnect();
    }

    /**
     * With sendEverything, keys are picked by prefix; otherwise only the entry exactly equal to
     * key is sent, and the full send passes an empty key.
     */
    private void sendWatchData(boolean sendEverything, String key) {
        DataMap config = new DataMap();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Map<String, ?> keys = preferences.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if ((sendEverything && entry.getKey().startsWith("WATCH_CONFIG_DATA")) || (key.equals(entry.getKey()))) {
                // Each matching value is sent as an int by parsing its text, so a stored Integer 3
                // and a String "3" both become 3, while text that is not an integer makes parseInt
                // throw.
                config.putInt(entry.getKey(), Integer.parseInt(entry.getValue().toString()));
            }
        }

        // Only the full send adds the six maxima from GestureProfile.calculateMaxRots, and putAll
        // lets them replace preference entries that use the same keys.
        if (sendEverything) {
            GestureProfile gp = UserSettings.getInstance(this).getActiveProfile();
            config.putAll(GestureProfile.calculateMaxRots(gp));
        }

        sendDataMapToWatch(config);
    }

    private void sendWatchRots() {
        GestureProfile gp = UserSettings.getInstance(this).getActiveProfile();
        DataMap config = GestureProfile.calculateMaxRots(gp);
        sendDataMapToWatch(config);
    }

    /**
     * Left empty; the isConnected check in sendDataMapToWatch decides whether to send.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
