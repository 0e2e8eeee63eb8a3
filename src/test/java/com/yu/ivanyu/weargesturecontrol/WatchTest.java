/*
 * Robolectric tests of the watch side. They cover ToggleActivity starting or stopping
 * WatchService, WatchListener relaying phone messages to that service, and the running service's
 * notification, wake lock, sensor listeners and phone messages. They also check how the service
 * turns gyroscope and gravity readings into gesture codes. Sensor events go through the shadow
 * SensorManager with timestamps from sensorMillis, a test clock in milliseconds that each
 * gyroscope reading moves 100 ms ahead. What the watch sends is checked in Hosts.Peer.received,
 * where each message is its path, a space and its text, and gestures are the entries under
 * /path_to_phone_listener.
 */
package com.yu.ivanyu.weargesturecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    /**
     * Test sensor clock in milliseconds, turned into nanoseconds by send; startWatch's still
     * reading lands at 10_100.
     */
    private long sensorMillis = 10_000;

    @Before
    public void setUp() throws Exception {
        // Hosts.Peer.received is read statically by every test, so Hosts is reset here, before
        // this test's Peer is created.
        Hosts.reset();
        // The sensors are added before any service is created, so a service that looks them up in
        // the SensorManager finds both.
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf(sensors).addSensor(gravity);
        // Peer is created ahead of every service the tests build, so it already exists when their
        // first messages are sent.
        Robolectric.buildService(Hosts.Peer.class).create();
    }

    @Test
    public void launcherStartsWatchServiceWhenItIsNotRunningAndStopsItWhenItIs() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With no running service listed in the shadow ActivityManager, the activity finishes at
        // once and starts WatchService.
        assertTrue(Robolectric.buildActivity(ToggleActivity.class, launch).create().get().isFinishing());
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Lists WatchService as running, so the second launch takes the stop branch instead of
        // starting it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, WatchService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(Robolectric.buildActivity(ToggleActivity.class, launch).create().get().isFinishing());
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The first launch's start was already taken off the queue above, so null proves the
        // second launch started nothing.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void watchListenerStartsTheServiceAndRelaysOffAndStateQueryToIt() throws Exception {
        WatchListener listener = Robolectric.buildService(WatchListener.class).create().get();
        // Robolectric records a started service's intent but does not create the service, so
        // startWatch builds it next.
        listener.onMessageReceived(toWatch(R.string.MESSAGE_WATCH_SERVICE_ON));
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        WatchService service = startWatch().get();
        listener.onMessageReceived(toWatch(R.string.QUERY_WATCH_SERVICE_STATE));
        // The state query is answered on the phone activity path, and the service keeps running
        // until the OFF message makes it stop itself.
        Hosts.waitFor(() -> Hosts.Peer.received.contains("/path_to_phone_activity RESPONSE_IS_ON"));
        assertFalse(shadowOf(service).isStoppedBySelf());
        listener.onMessageReceived(toWatch(R.string.MESSAGE_WATCH_SERVICE_OFF));
        Hosts.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceRunsInForegroundTellsThePhoneAndAsksForSettings() throws Exception {
        // PhoneListener exists before the watch starts, so the phone side is there when
        // WatchService sends its connect message and settings request.
        Robolectric.buildService(PhoneListener.class).create();
        ServiceController<WatchService> watch = startWatch();

        // The notification's first action, titled OFF, opens ToggleActivity, the same activity the
        // launcher uses to toggle the service.
        Notification notification = shadowOf(watch.get()).getLastForegroundNotification();
        assertEquals("Gesture Control", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ON", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("OFF", notification.actions[0].title);
        assertEquals(ToggleActivity.class.getName(),
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        Hosts.waitFor(() -> startedServices().containsAll(Arrays.asList(
                PhoneNotificationService.class.getName(), PhoneIntentService.class.getName())));
        assertTrue(Hosts.Peer.received.contains("/path_to_phone_activity MESSAGE_CONNECTED"));
        assertTrue(Hosts.Peer.received.contains("/path_to_phone_service SendConfigDataToWatch"));
        // While the service runs it holds a wake lock and has sensor listeners registered, and
        // destroying it must undo both.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        watch.destroy();
        assertTrue(Hosts.Peer.received.contains("/path_to_phone_activity MESSAGE_DISCONNECTED"));
        assertEquals(PhoneNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void twistsBecomeGestureCodesByPositionDirectionAndCount() throws Exception {
        startWatch();
        // The first twist after start opens a chain of its own direction: three clockwise at level.
        twist(true, 10);
        twist(true, 10);
        twist(true, 10);
        // assertGestures compares every gesture sent since the test began, so each later check
        // repeats the earlier codes.
        assertGestures("109");

        // tilt first rests 1000 ms, which closes the open chain, then puts gravity along +x. Two
        // counter-clockwise twists there give 105, and after a tilt to -x one clockwise twist
        // gives 113.
        tilt(SensorManager.GRAVITY_EARTH);
        twist(false, 10);
        twist(false, 10);
        assertGestures("109", "105");

        tilt(-SensorManager.GRAVITY_EARTH);
        twist(true, 10);
        assertGestures("109", "105", "113");

        // Two weak flicks the same way, more than a second apart, are no flick, so no twist follows.
        gyro(4);
        // Readings here: 4 rad/s at T, 0 at T+1200, 4 at T+1300 and -10 at T+1400.
        rest(1200);
        gyro(4);
        gyro(-10);
        assertGestures("109", "105", "113");
    }

    @Test
    public void settingsFromThePhoneChangeHowTwistsAreCounted() throws Exception {
        startWatch();
        // Settings reach the service as DataMap bytes on the /path_to_watch_service path, through
        // WatchListener.
        DataMap settings = new DataMap();
        settings.putInt("WATCH_CONFIG_DATA_ROTATION_THRESHOLD", 1);
        settings.putInt("WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME", 300);
        settings.putInt("14", 1);
        Robolectric.buildService(WatchListener.class).create().get()
                .onMessageReceived(new MessageEvent("/path_to_watch_service", settings.toByteArray()));
        // Runs whatever WatchListener posted to the main thread, so the new settings are in place
        // before the first twist.
        shadowOf(Looper.getMainLooper()).idle();

        // Weak twists pass the lower threshold, and one clockwise twist is a whole gesture.
        twist(true, 3);
        twist(true, 3);
        // A 500 ms rest, well past the 300 ms wait, ends the clockwise chain before the
        // counter-clockwise twists.
        rest(500);
        // Counter-clockwise twists 400 ms apart are two chains with the shorter wait time.
        twist(false, 10);
        // The still reading lands 200 ms after the first twist's last reading, so the second twist
        // starts 400 ms after the first.
        rest(200);
        twist(false, 10);
        assertGestures("107", "107", "110", "110");
    }

    private ServiceController<WatchService> startWatch() {
        // onStartCommand gets no flags and start id 1. The one still reading that follows lands at
        // 10_100 ms, before any twist.
        ServiceController<WatchService> watch = Robolectric.buildService(WatchService.class).create().startCommand(0, 1);
        gyro(0);
        return watch;
    }

    private static MessageEvent toWatch(int message) {
        // The resource string's text becomes the message body, sent on the path WatchListener is
        // given.
        return new MessageEvent("/path_to_watch_listener", RuntimeEnvironment.getApplication().getString(message).getBytes());
    }

    private List<String> startedServices() {
        // Lists every start so far and, unlike getNextStartedService, takes nothing off the queue,
        // so it can be polled again and again.
        return shadowOf(app).getAllStartedServices().stream().map(i -> i.getComponent().getClassName()).toList();
    }

    /** A flick one way and one back, 100 ms apart, at the given angular speed in rad/s. */
    private void twist(boolean clockwise, float speed) {
        gyro(clockwise ? speed : -speed);
        gyro(clockwise ? -speed : speed);
    }

    /** A still wrist for the given time, long enough to end a chain. */
    private void rest(long millis) {
        // Subtracting 100 offsets what gyro adds, so the still reading lands exactly millis after
        // the previous one: from 10_700, rest(1200) puts it at 11_900.
        sensorMillis += millis - 100;
        gyro(0);
    }

    private void gyro(float x) {
        sensorMillis += 100;
        send(gyroscope, x, 0, 0);
    }

    private void tilt(float x) {
        rest(1000);
        // The gravity event shares the timestamp of the still reading that rest sent.
        send(gravity, x, 0, 0);
    }

    private void send(Sensor sensor, float... values) {
        // Milliseconds times 1_000_000 gives the nanosecond timestamps that SensorEvent uses.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values)
                .setTimestamp(sensorMillis * 1_000_000L).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }

    private static void assertGestures(String... codes) throws InterruptedException {
        List<String> expected = Arrays.stream(codes).map(c -> "/path_to_phone_listener " + c).toList();
        // Waits for at least as many gestures as expected, then 700 ms more, so an extra gesture
        // sent late still makes the exact comparison fail.
        Hosts.waitFor(() -> gestures().size() >= codes.length);
        Thread.sleep(700);
        assertEquals(expected, gestures());
    }

    private static List<String> gestures() {
        // Keeps only gesture codes, dropping connect, state and settings messages on other paths.
        return Hosts.Peer.received.stream().filter(m -> m.startsWith("/path_to_phone_listener")).toList();
    }
}
