package com.yu.ivanyu.weargesturecontrol;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: a fresh app state between tests, waits for the data layer's threads, a peer device. */
final class Hosts {

    /** Forgets the singletons and listeners that a previous test left in the shared sandbox. */
    static void reset() throws Exception {
        // Nulling the singleton makes the next UserSettings.getInstance build a new one, as
        // ProfilesTest does to reload saved profiles.
        setStatic(UserSettings.class, "ourInstance", null);
        setStatic(PhoneNotificationService.class, "runningService", null);
        // A new LocalBroadcastManager drops receivers registered by earlier tests, so register
        // receivers only after reset.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        ((List<?>) field(WearableListenerService.class, "LISTENERS").get(null)).clear();
        // The peer's list is static too and would keep messages from earlier tests.
        Peer.received.clear();
    }

    /** Collects the app's local ACTION_SEND broadcasts. */
    static List<Intent> localBroadcasts(Context context) {
        // Copy-on-write, so a test can read the list while deliveries add to it.
        List<Intent> intents = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(Intent.ACTION_SEND));
        return intents;
    }

    /** The EXTRA_MESSAGE of each broadcast. */
    static List<String> messages(List<Intent> intents) {
        return intents.stream().map(i -> i.getStringExtra("EXTRA_MESSAGE")).toList();
    }

    /** Runs the main looper until the condition holds, while the senders' threads work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of about 10 ms bound the wait at roughly 5 seconds before failing.
        for (int i = 0; i < 500; i++) {
            // Idling first lets posted main-thread work, including local broadcast delivery, run
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /** A listener on the paired device that keeps each message as "path message". */
    public static class Peer extends WearableListenerService {
        static final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            // Bytes are decoded with the default charset; the messages in these tests are ASCII.
            received.add(messageEvent.getPath() + " " + new String(messageEvent.getData()));
        }
    }
}
