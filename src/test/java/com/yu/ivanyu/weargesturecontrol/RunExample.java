/*
 * Drives the app end to end under Robolectric and prints each step. The phone and watch listeners
 * and a Peer share the loopback data layer, and ToggleActivity starts the watch side.
 * runStartedServices does Android's part for every service the app asks to start. Once the
 * settings reach the watch, gravity and gyroscope events are fed in as a raised wrist and one
 * clockwise twist. The run ends by printing the gesture code the watch sent and the volume calls
 * the phone made.
 */
package com.yu.ivanyu.weargesturecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Not a test: starts the app under Robolectric as its hosts would and prints what it does.
 * Run it with `mvn -q test -Dtest=RunExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Test
    public void run() throws Exception {
        Hosts.reset();
        List<String> phoneActions = new CopyOnWriteArrayList<>();
        // Records each volume call as readable text, since no shadow records adjustVolume.
        shadowOf(app).setSystemService(Context.AUDIO_SERVICE, new AudioManager(app) {
            @Override
            public void adjustVolume(int direction, int flags) {
                phoneActions.add("AudioManager.adjustVolume("
                        + (direction == AudioManager.ADJUST_RAISE ? "ADJUST_RAISE" : "ADJUST_LOWER") + ")");
            }
        });
        // Both sensors are registered so the watch side finds them when it queries SensorManager.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf(sensors).addSensor(gravity);

        // Play services binds the listeners of both devices; the loopback data layer joins them.
        Robolectric.buildService(WatchListener.class).create();
        Robolectric.buildService(PhoneListener.class).create();
        // Peer receives the messages on the data layer, gesture codes sent to the phone included.
        Robolectric.buildService(Hosts.Peer.class).create();
        List<Intent> local = Hosts.localBroadcasts(app);

        System.out.println("watch launcher: opens ToggleActivity");
        Robolectric.buildActivity(ToggleActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        // WatchService, then the PhoneNotificationService and PhoneIntentService the phone starts in answer.
        List<Service> running = new ArrayList<>();
        // Each poll starts whatever the app has requested since the last poll, until three
        // services are running.
        Hosts.waitFor(() -> runStartedServices(running) == 3);
        for (Service service : running) {
            Notification notification = shadowOf(service).getLastForegroundNotification();
            // Only services that went to the foreground have a notification.
            if (notification != null) {
                System.out.println(service.getClass().getSimpleName() + ": notification \""
                        + notification.extras.getString(Notification.EXTRA_TITLE) + "\" / \""
                        + notification.extras.getString(Notification.EXTRA_TEXT) + "\""
                        + (notification.actions == null ? "" : " with action " + notification.actions[0].title));
            }
        }

        Hosts.waitFor(() -> Hosts.messages(local).contains("SendingDatamap"));
        // Other local broadcasts come first, so the map is found by the position of
        // SendingDatamap.
        DataMap settings = DataMap.fromByteArray(local.get(Hosts.messages(local).indexOf("SendingDatamap")).getByteArrayExtra("theDatamap"));
        StringBuilder counts = new StringBuilder();
        for (int key = 12; key <= 17; key++) {
            counts.append(' ').append(key).append('=').append(settings.getInt(String.valueOf(key)));
        }
        System.out.println("watch: received settings, rotation counts" + counts);

        System.out.println("wrist: raised, one clockwise twist");
        // Event times start at 10 s, in nanoseconds; each gyroscope event follows 100 ms after the
        // one before.
        long nanos = 10_000_000_000L;
        // Gravity along x equal to Earth's gravity comes before any rotation.
        send(gravity, nanos, SensorManager.GRAVITY_EARTH);
        // Rotation speed on x goes 0, then 10, then -10.
        for (float speed : new float[] {0, 10, -10}) {
            nanos += 100_000_000L;
            send(gyroscope, nanos, speed);
        }
        // The gesture code is sent from another thread, so the run waits until Peer has it.
        Hosts.waitFor(() -> Hosts.Peer.received.stream().anyMatch(m -> m.startsWith("/path_to_phone_listener")));
        for (String message : Hosts.Peer.received) {
            if (message.startsWith("/path_to_phone_listener")) {
                // Peer stores the path and the message joined by a space, so index 1 is the code.
                System.out.println("watch: sent gesture code " + message.split(" ")[1]);
            }
        }
        System.out.println("phone: ran the active profile's action, " + phoneActions);
    }

    /** Does Android's part for each service that the app asked to start, and counts those running. */
    private int runStartedServices(List<Service> running) {
        // Drains each start request recorded since the last call; running keeps the services
        // across calls.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                // The class comes from the intent's component; asSubclass fails if it is not a
                // Service.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("android: starts " + type.getSimpleName());
                // create, then startCommand: the order Android uses for a started service.
                running.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return running.size();
    }

    private void send(Sensor sensor, long nanos, float x) {
        // Only x carries the value; y and z stay 0, and each event is marked high accuracy.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, 0, 0})
                .setTimestamp(nanos).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
    }
}
