/*
 * Receives messages from the watch and acts on them on the phone. onMessageReceived dispatches on
 * the message path. Status messages drive the notification service and are rebroadcast locally,
 * numeric gesture codes go through performAction, and a config request restarts the settings sync
 * through PhoneIntentService. performAction mirrors the gesture for a right-handed wearer, looks
 * up its action in the active GestureProfile from UserSettings and runs it through a system
 * service or a helper. Several helpers report to the app's own receivers by LocalBroadcastManager
 * with an ACTION_SEND intent that carries an EXTRA_MESSAGE string.
 */
package com.yu.ivanyu.weargesturecontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.yu.ivanyu.weargesturecontrol.tasker.TaskerPlugin;
import com.yu.ivanyu.weargesturecontrol.tasker.ui.EditActivity;
import com.yu.ivanyu.weargesturecontrolS.Constants;

public class PhoneListener extends WearableListenerService {
    /**
     * Intent sent to the Locale plugin host to request a query of the plugin's event state.
     */
    protected static final Intent INTENT_REQUEST_REQUERY = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY").putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", EditActivity.class.getName());

    SharedPreferences sharedPreferences = null;
    AudioManager audioManager = null;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(getString(R.string.PATH_TO_PHONE_ACTIVITY))) {
            // The payload bytes are decoded with the platform default charset.
            String message = new String(messageEvent.getData());
            notificationHandleMessage(message);
            Intent messageIntent = new Intent();
            messageIntent.setAction(Intent.ACTION_SEND);
            messageIntent.putExtra(getString(R.string.EXTRA_MESSAGE), message);
            // Rebroadcasts the status text locally after the notification service has been
            // updated.
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        } else if (messageEvent.getPath().equals(getString(R.string.PATH_TO_PHONE_LISTENER))) {
            String message = new String(messageEvent.getData());
            // The payload must be the decimal text of a gesture code; any other text makes
            // parseInt throw.
            performAction(Integer.parseInt(message));
        } else if (messageEvent.getPath().equals(getString(R.string.PATH_TO_PHONE_SERVICE))) {
            String message = new String(messageEvent.getData());

            // Any other text on this path is ignored.
            if (message.equals("SendConfigDataToWatch")) {
                PhoneIntentService.sendAllSettingsToWatch(this);
            }
        }

        else {
            // Paths not matched above go to the base class.
            super.onMessageReceived(messageEvent);
        }
    }

    public void notificationHandleMessage(String message) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The notification setting defaults to on. When it is off, every message only stops the
        // notification service.
        if (sharedPreferences.getBoolean(getString(R.string.PHONE_CONFIG_DATA_SHOW_NOTIFICATION), true)) {
            if (message.equals(getString(R.string.MESSAGE_CONNECTED))) {
                // The notification is started only when an active profile exists, and its name is
                // passed as the "active_profile_name" extra; RESPONSE_IS_ON is handled the same
                // way.
                if (UserSettings.getInstance(this).getActiveProfile() != null) {
                    Intent intent = new Intent(getApplicationContext(), PhoneNotificationService.class);
                    intent.putExtra("active_profile_name", UserSettings.getInstance(this).getActiveProfile().getName());

                    getApplicationContext().startService(intent);
                }
            } else if (message.equals(getString(R.string.RESPONSE_IS_ON))) {
                if (UserSettings.getInstance(this).getActiveProfile() != null) {
                    Intent intent = new Intent(getApplicationContext(), PhoneNotificationService.class);
                    intent.putExtra("active_profile_name", UserSettings.getInstance(this).getActiveProfile().getName());

                    getApplicationContext().startService(intent);
                }
            } else if (message.equals(getString(R.string.MESSAGE_DISCONNECTED))) {
                Intent intent = new Intent(getApplicationContext(), PhoneNotificationService.class);
                getApplicationContext().stopService(intent);
            }
        }

        else {
            Intent intent = new Intent(getApplicationContext(), PhoneNotificationService.class);
            getApplicationContext().stopService(intent);
        }
    }

    public void performAction(int gesture) {
        int action;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);

        // The hand setting defaults to LEFT, and only an exact RIGHT value mirrors the gesture.
        // The mirrored code is what the profile lookup and the app, Tasker and profile helpers
        // receive.
        if (p.getString(getString(R.string.PHONE_CONFIG_DATA_WHICH_HAND), getString(R.string.LEFT)).equals(getString(R.string.RIGHT))) {
            gesture = switchHand(gesture);
        }

        GestureProfile gp = UserSettings.getInstance(this).getActiveProfile();

        // With no active profile, a gesture does nothing.
        if (gp != null) {
            action = gp.getAction(gesture);

            // The action codes here must match the values stored through GestureProfile; ACTION_NONE
            // is the "no action" sentinel and unknown codes are ignored.
            switch (action) {
                case Constants.ACTION_NONE:
                    break;

                case Constants.ACTION_TURN_OFF:
                    turnOffService();
                    break;

                case Constants.ACTION_VOL_UP:
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;

                case Constants.ACTION_VOL_DOWN:
                    AudioManager audioManager2 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager2.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;

                case Constants.ACTION_SILENT_MODE:
                    AudioManager audioManager3 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager3.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    break;

                case Constants.ACTION_VIBRATE_MODE:
                    AudioManager audioManager4 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager4.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;

                case Constants.ACTION_NORMAL_MODE:
                    AudioManager audioManager5 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager5.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;

                // The three media actions share mediaAction, which maps each one to its key code.
                case Constants.ACTION_PAUSE_PLAY:
                    mediaAction(action);
                    break;

                case Constants.ACTION_NEXT_TRACK:
                    mediaAction(action);
                    break;

                case Constants.ACTION_PREV_TRACK:
                    mediaAction(action);
                    break;

                case Constants.ACTION_WAKE:
                    wakeScreen();
                    break;

                case Constants.ACTION_SLEEP:
                    sleepScreen();
                    break;

                case Constants.ACTION_WIFI_ON:
                    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    wifi.setWifiEnabled(true);
                    break;

                case Constants.ACTION_WIFI_OFF:
                    WifiManager wifi2 = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    wifi2.setWifiEnabled(false);
                    break;

                // These three pass the gesture code rather than the action, because their details
                // live in the profile's extras for that gesture.
                case Constants.ACTION_LAUNCH_APP:
                    launchApp(gesture);
                    break;

                case Constants.ACTION_TRIGGER_TASKER:
                    taskerEvent(gesture);
                    break;

                case Constants.ACTION_SWITCH_PROFILE:
                    switchProfile(gesture);
                    break;
            }
        }
    }

    /**
     * Mirrors a gesture for the other wrist and keeps its single, double or triple count. Raised
     * clockwise pairs with lowered counter-clockwise, raised counter-clockwise with lowered
     * clockwise, and level clockwise with level counter-clockwise. Each pair maps both ways, so
     * applying it twice returns the original code, and codes not listed come back unchanged.
     */
    public int switchHand(int gesture) {
        switch (gesture) {
            case Constants.RAISED_CW_SINGLE_TWIST:
                gesture = Constants.LOWERED_CCW_SINGLE_TWIST;
                break;

            case Constants.RAISED_CW_DOUBLE_TWIST:
                gesture = Constants.LOWERED_CCW_DOUBLE_TWIST;
                break;

            case Constants.RAISED_CW_TRIPLE_TWIST:
                gesture = Constants.LOWERED_CCW_TRIPLE_TWIST;
                break;

            case Constants.RAISED_CCW_SINGLE_TWIST:
                gesture = Constants.LOWERED_CW_SINGLE_TWIST;
                break;

            case Constants.RAISED_CCW_DOUBLE_TWIST:
                gesture = Constants.LOWERED_CW_DOUBLE_TWIST;
                break;

            case Constants.RAISED_CCW_TRIPLE_TWIST:
                gesture = Constants.LOWERED_CW_TRIPLE_TWIST;
                break;

            case Constants.LEVEL_CW_SINGLE_TWIST:
                gesture = Constants.LEVEL_CCW_SINGLE_TWIST;
                break;

            case Constants.LEVEL_CW_DOUBLE_TWIST:
                gesture = Constants.LEVEL_CCW_DOUBLE_TWIST;
                break;

            case Constants.LEVEL_CW_TRIPLE_TWIST:
                gesture = Constants.LEVEL_CCW_TRIPLE_TWIST;
                break;

            case Constants.LEVEL_CCW_SINGLE_TWIST:
                gesture = Constants.LEVEL_CW_SINGLE_TWIST;
                break;

            case Constants.LEVEL_CCW_DOUBLE_TWIST:
                gesture = Constants.LEVEL_CW_DOUBLE_TWIST;
                break;

            case Constants.LEVEL_CCW_TRIPLE_TWIST:
                gesture = Constants.LEVEL_CW_TRIPLE_TWIST;
                break;

            case Constants.LOWERED_CW_SINGLE_TWIST:
                gesture = Constants.RAISED_CCW_SINGLE_TWIST;
                break;

            case Constants.LOWERED_CW_DOUBLE_TWIST:
                gesture = Constants.RAISED_CCW_DOUBLE_TWIST;
                break;

            case Constants.LOWERED_CW_TRIPLE_TWIST:
                gesture = Constants.RAISED_CCW_TRIPLE_TWIST;
                break;

            case Constants.LOWERED_CCW_SINGLE_TWIST:
                gesture = Constants.RAISED_CW_SINGLE_TWIST;
                break;

            case Constants.LOWERED_CCW_DOUBLE_TWIST:
                gesture = Constants.RAISED_CW_DOUBLE_TWIST;
                break;

            case Constants.LOWERED_CCW_TRIPLE_TWIST:
                gesture = Constants.RAISED_CW_TRIPLE_TWIST;
                break;
        }

        return gesture;
    }

    public void turnOffService() {
        // Stops nothing itself; it broadcasts the ACTION_TURN_OFF text for a local receiver to
        // handle.
        Intent messageIntent = new Intent();
        messageIntent.setAction(Intent.ACTION_SEND);
        messageIntent.putExtra(getString(R.string.EXTRA_MESSAGE), getString(R.string.ACTION_TURN_OFF));
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
    }

    public void mediaAction(int action) {
        // Both key events take their time from the uptime clock, which is what KeyEvent timestamps
        // use.
        long eventTime = SystemClock.uptimeMillis();
        int keyCode;

        switch (action) {
            case Constants.ACTION_PAUSE_PLAY:
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;

            case Constants.ACTION_NEXT_TRACK:
                keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;

            case Constants.ACTION_PREV_TRACK:
                keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;

            default:
                // Any other action falls back to play/pause.
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
        }

        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        // The down event is sent before the up event, so receivers see one full press.
        sendOrderedBroadcast(downIntent, null);

        // The up event is stamped one millisecond after the down event.
        eventTime += 1;

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        sendOrderedBroadcast(upIntent, null);
    }

    public void wakeScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it from
        // going straight off at the immediate release, so the lock is held only long enough to
        // wake the device.
        PowerManager.WakeLock wLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
        wLock.acquire();
        wLock.release();
    }

    public void sleepScreen() {
        DevicePolicyManager dPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(this, ScreenOffAdminReceiver.class);
        // lockNow needs this app's ScreenOffAdminReceiver to be an active device admin; otherwise
        // "ReqAdmin" is broadcast locally instead.
        boolean admin = dPM.isAdminActive(adminReceiver);

        if (admin) {
            dPM.lockNow();
        } else {
            Intent messageIntent = new Intent();
            messageIntent.setAction(Intent.ACTION_SEND);
            messageIntent.putExtra(getString(R.string.EXTRA_MESSAGE), "ReqAdmin");
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        }
    }

    public void launchApp(int gesture) {
        try {
            // Uses the package stored for the gesture. An empty or unknown package gives a null
            // launch intent, so nothing starts. Any exception, including one from a missing active
            // profile, is swallowed, so a failed launch does nothing.
            String packagename = UserSettings.getInstance(getApplicationContext()).getActiveProfile().getApplicationPackage(gesture);
            Intent intent = getPackageManager().getLaunchIntentForPackage(packagename);

            if (intent != null) {
                startActivity(intent);
            }
        }

        catch (ActivityNotFoundException nfe) {
        }

        catch (Exception e) {
        }
    }

    public void switchProfile(int gesture) {
        UserSettings us = UserSettings.getInstance(getApplicationContext());
        String profID = us.getActiveProfile().getSwitchProfileID(gesture);

        // Switches only when the active profile holds a target ID for this gesture and
        // UserSettings knows that profile, then broadcasts "refresh_profiles_list" so the app's
        // list can update.
        if (profID != null && us.getGestureProfile(profID) != null) {
            us.setActiveProfile(profID);

            Intent messageIntent = new Intent();
            messageIntent.setAction(Intent.ACTION_SEND);
            messageIntent.putExtra(getString(R.string.EXTRA_MESSAGE), "refresh_profiles_list");
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        }
    }

    public void taskerEvent(int gestureCode) {
        Bundle infoBundle = new Bundle();
        // The gesture code is carried as pass-through data under "WEAR_CONTROL_GESTURE_CODE", so
        // the plugin host gets it back when it queries this event.
        infoBundle.putInt("WEAR_CONTROL_GESTURE_CODE", gestureCode);

        // The shared static INTENT_REQUEST_REQUERY is modified in place, so every call changes the
        // same Intent instance before it is broadcast.
        TaskerPlugin.Event.addPassThroughData(INTENT_REQUEST_REQUERY, infoBundle);
        TaskerPlugin.Event.addPassThroughMessageID(INTENT_REQUEST_REQUERY);

        sendBroadcast(INTENT_REQUEST_REQUERY);
    }
}
