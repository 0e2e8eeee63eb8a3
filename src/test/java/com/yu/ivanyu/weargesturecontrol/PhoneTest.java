/*
 * Exercises the phone side by calling PhoneListener.onMessageReceived directly with watch messages
 * on three paths: gesture codes, watch state and a settings request. Each test starts from
 * Hosts.reset and then checks device effects through Robolectric shadows, a recording AudioManager
 * and the app's local broadcasts. LocalBroadcastManager delivers those broadcasts only when the
 * main looper is idled. Settings sent to the watch are read back by running the started
 * PhoneIntentService and waiting for its SendingDatamap broadcast.
 */
package com.yu.ivanyu.weargesturecontrol;

import static com.yu.ivanyu.weargesturecontrolS.Constants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.yu.ivanyu.weargesturecontrol.tasker.TaskerPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Directions passed to adjustVolume, in call order; this list is the only record of volume
     * gestures.
     */
    private final List<Integer> volumeAdjustments = new ArrayList<>();
    private PhoneListener phone;
    private List<Intent> local;

    @Before
    public void setUp() throws Exception {
        // Clears singletons and listeners first, so the service and receiver below bind to fresh
        // instances.
        Hosts.reset();
        // adjustVolume goes to the media sessions, which no shadow records; this AudioManager does.
        shadowOf(app).setSystemService(Context.AUDIO_SERVICE, new AudioManager(app) {
            @Override
            public void adjustVolume(int direction, int flags) {
                volumeAdjustments.add(direction);
            }
        });
        // One listener per test, taken only as far as create, since the tests hand messages
        // straight to it.
        phone = Robolectric.buildService(PhoneListener.class).create().get();
        // Registered after reset, which drops the LocalBroadcastManager instance, so the receiver
        // sits on the instance the app now gets.
        local = Hosts.localBroadcasts(app);
    }

    @Test
    public void gestureRunsTheActiveProfilesDeviceAction() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        // Each run rebinds gesture 107 of the active profile, so the assertion after it sees only
        // that action's effect.
        run(ACTION_SILENT_MODE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        run(ACTION_VIBRATE_MODE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        run(ACTION_NORMAL_MODE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        run(ACTION_VOL_UP);
        run(ACTION_VOL_DOWN);
        assertEquals(Arrays.asList(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), volumeAdjustments);

        run(ACTION_WIFI_OFF);
        assertFalse(wifi.isWifiEnabled());
        run(ACTION_WIFI_ON);
        assertTrue(wifi.isWifiEnabled());

        // The wake lock is taken exactly once and is released again by the time run returns.
        run(ACTION_WAKE);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());

        run(ACTION_PAUSE_PLAY);
        run(ACTION_NEXT_TRACK);
        run(ACTION_PREV_TRACK);
        List<String> keys = new ArrayList<>();
        // Each media action broadcasts ACTION_MEDIA_BUTTON twice, key down (0) then key up (1);
        // the earlier actions broadcast nothing through the context, so the list holds exactly
        // these six.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            keys.add(intent.getAction() + " " + key.getAction() + " " + key.getKeyCode());
        }
        String button = Intent.ACTION_MEDIA_BUTTON + " ";
        assertEquals(Arrays.asList(
                button + "0 " + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, button + "1 " + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                button + "0 " + KeyEvent.KEYCODE_MEDIA_NEXT, button + "1 " + KeyEvent.KEYCODE_MEDIA_NEXT,
                button + "0 " + KeyEvent.KEYCODE_MEDIA_PREVIOUS, button + "1 " + KeyEvent.KEYCODE_MEDIA_PREVIOUS), keys);
    }

    @Test
    public void sleepLocksTheScreenOnlyAsDeviceAdminAndOtherwiseAsksForAdmin() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        run(ACTION_SLEEP);
        // ReqAdmin is a local broadcast and reaches the receiver only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ReqAdmin"), Hosts.messages(local));
        assertFalse(keyguard.isKeyguardLocked());

        // Making ScreenOffAdminReceiver an active admin is what turns the same gesture into a
        // lock.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, ScreenOffAdminReceiver.class));
        run(ACTION_SLEEP);
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void gestureLaunchesAppSwitchesProfileTriggersTaskerAndTurnsOff() {
        UserSettings settings = UserSettings.getInstance(app);
        GestureProfile first = settings.getActiveProfile();
        // An app action that names this app's own package ends in starting ToggleActivity.
        first.setAppAction(107, "Gesture Control", app.getPackageName());
        send("107");
        assertEquals(ToggleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GestureProfile second = settings.newProfile();
        // Bound on first because first is active when 108 arrives; afterwards second is active, so
        // the later bindings go on second.
        first.setSwitchProfileAction(108, second.getID());
        send("108");
        assertEquals(second.getID(), settings.getActiveProfileID());

        second.setAction(109, ACTION_TRIGGER_TASKER);
        send("109");
        // Index 0 is this request because the earlier gestures sent no broadcast; the gesture code
        // travels in the Tasker pass-through bundle.
        Intent requery = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.twofortyfouram.locale.intent.action.REQUEST_QUERY", requery.getAction());
        assertEquals(109, TaskerPlugin.Event.retrievePassThroughData(requery).getInt("WEAR_CONTROL_GESTURE_CODE"));

        second.setAction(110, ACTION_TURN_OFF);
        send("110");
        // refresh_profiles_list comes from the profile changes above and ACTION_TURN_OFF from 110;
        // both wait in the looper until now.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("refresh_profiles_list", "ACTION_TURN_OFF"), Hosts.messages(local));
    }

    @Test
    public void rightHandMirrorsTheGestureAndAnUnmappedGestureDoesNothing() {
        // The default profile maps 101 to volume up and 104 to volume down.
        send("110");
        // From here gesture codes are read as right-hand codes.
        preferences.edit().putString("PHONE_CONFIG_DATA_WHICH_HAND", "RIGHT").commit();
        send("116");
        send("113");
        // Under RIGHT, 116 and 113 give raise then lower, the actions of 101 and 104; the unmapped
        // 110 added nothing, and no broadcast was sent at all.
        assertEquals(Arrays.asList(AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER), volumeAdjustments);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void watchStateStartsRenamesAndStopsTheNotification() {
        // CONNECTED only asks to start PhoneNotificationService; Robolectric records the intent,
        // so the test builds the service from it to see the notification.
        toPhoneActivity("MESSAGE_CONNECTED");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("Default Profile", start.getStringExtra("active_profile_name"));
        PhoneNotificationService service = Robolectric.buildService(PhoneNotificationService.class, start).create().startCommand(0, 1).get();
        assertEquals("Default Profile", notificationText(service));
        assertTrue((shadowOf(service).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        UserSettings settings = UserSettings.getInstance(app);
        // Switching the active profile renames the running notification without a new start
        // request.
        settings.setActiveProfile(settings.newProfile().getID());
        assertEquals("New Profile", notificationText(service));

        // RESPONSE_IS_ON queues two starts: PhoneIntentService first, then a start that carries
        // the current profile name.
        toPhoneActivity("RESPONSE_IS_ON");
        assertEquals(PhoneIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("New Profile", shadowOf(app).getNextStartedService().getStringExtra("active_profile_name"));
        toPhoneActivity("MESSAGE_DISCONNECTED");
        assertEquals(PhoneNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // With the notification turned off, CONNECTED requests a stop instead of a start.
        preferences.edit().putBoolean("PHONE_CONFIG_DATA_SHOW_NOTIFICATION", false).commit();
        toPhoneActivity("MESSAGE_CONNECTED");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PhoneNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Each watch-state message is also rebroadcast locally, in arrival order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("MESSAGE_CONNECTED", "RESPONSE_IS_ON", "MESSAGE_DISCONNECTED", "MESSAGE_CONNECTED"), Hosts.messages(local));
    }

    @Test
    public void watchAskingForSettingsGetsTheWatchSettingsAndRotationCounts() throws Exception {
        preferences.edit().putInt("WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME", 400)
                .putInt("WATCH_CONFIG_DATA_ROTATION_THRESHOLD", 5)
                .putString("PHONE_CONFIG_DATA_WHICH_HAND", "LEFT").commit();
        // Creating WatchListener puts the watch's listener on the loopback data layer, so the
        // settings can reach it.
        Robolectric.buildService(WatchListener.class).create();
        // The settings request arrives on the phone-service path and leads to a start of
        // PhoneIntentService.
        phone.onMessageReceived(new MessageEvent("/path_to_phone_service", "SendConfigDataToWatch".getBytes()));
        DataMap all = runAndReceive(shadowOf(app).getNextStartedService());
        assertEquals(400, all.getInt("WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME"));
        assertEquals(5, all.getInt("WATCH_CONFIG_DATA_ROTATION_THRESHOLD"));
        // Only WATCH_CONFIG keys go to the watch; the hand preference stays on the phone.
        assertFalse(all.containsKey("PHONE_CONFIG_DATA_WHICH_HAND"));
        // Keys 12 to 17 carry the rotation counts of the active default profile.
        assertEquals(Arrays.asList(1, 1, 0, 0, 0, 0), counts(all));

        // A single setting travels alone, without rotation counts.
        PhoneIntentService.sendSettingToWatch(app, "WATCH_CONFIG_DATA_ROTATION_THRESHOLD");
        DataMap one = runAndReceive(shadowOf(app).getNextStartedService());
        assertEquals(5, one.getInt("WATCH_CONFIG_DATA_ROTATION_THRESHOLD"));
        assertFalse(one.containsKey("WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME"));
        assertFalse(one.containsKey("12"));

        // Sends the counts alone, without any setting.
        PhoneIntentService.sendAllMaxRotsToWatch(app);
        DataMap rotations = runAndReceive(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList(1, 1, 0, 0, 0, 0), counts(rotations));
        assertFalse(rotations.containsKey("WATCH_CONFIG_DATA_ROTATION_THRESHOLD"));
    }

    /**
     * Binds gesture 107 of whichever profile is active and sends it, so each call replaces the
     * previous binding.
     */
    private void run(int action) {
        UserSettings.getInstance(app).getActiveProfile().setAction(107, action);
        send("107");
    }

    private void send(String gesture) {
        phone.onMessageReceived(new MessageEvent("/path_to_phone_listener", gesture.getBytes()));
    }

    private void toPhoneActivity(String message) {
        phone.onMessageReceived(new MessageEvent("/path_to_phone_activity", message.getBytes()));
    }

    private static String notificationText(PhoneNotificationService service) {
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT);
    }

    /** Runs the started PhoneIntentService and returns the settings that reach the watch's WatchListener. */
    private DataMap runAndReceive(Intent serviceIntent) throws Exception {
        // Cleared so that index 0 is this run's broadcast and not one left by an earlier run.
        local.clear();
        ServiceController<PhoneIntentService> service = Robolectric.buildService(PhoneIntentService.class, serviceIntent).create().startCommand(0, 1);
        // The data layer sends on other threads; waitFor idles the main looper until the watch
        // side has broadcast the map.
        Hosts.waitFor(() -> Hosts.messages(local).contains("SendingDatamap"));
        service.destroy();
        return DataMap.fromByteArray(local.get(0).getByteArrayExtra("theDatamap"));
    }

    /**
     * Reads keys 12 to 17 in order; a missing key reads as 0.
     */
    private static List<Integer> counts(DataMap map) {
        List<Integer> counts = new ArrayList<>();
        for (int key = 12; key <= 17; key++) {
            counts.add(map.getInt(String.valueOf(key)));
        }
        return counts;
    }
}
