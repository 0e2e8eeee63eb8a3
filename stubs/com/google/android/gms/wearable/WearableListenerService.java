// Stand-in for Google Play services' WearableListenerService (not served by any registry here).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Receives the paired device's messages for as long as the service exists. */
public class WearableListenerService extends Service {
    private static final List<WearableListenerService> LISTENERS = new CopyOnWriteArrayList<>();

    static void deliver(MessageEvent messageEvent) {
        for (WearableListenerService listener : LISTENERS) {
            listener.onMessageReceived(messageEvent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LISTENERS.add(this);
    }

    @Override
    public void onDestroy() {
        LISTENERS.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
