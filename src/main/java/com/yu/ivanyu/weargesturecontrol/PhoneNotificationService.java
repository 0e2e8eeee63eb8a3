/*
 * Keeps one ongoing foreground notification whose text is a profile name. onStartCommand stores
 * the running instance in a static field and posts the name from its intent. updateName reuses
 * that instance to repost the notification. onDestroy clears the field, so updateName does nothing
 * while no service runs.
 */
package com.yu.ivanyu.weargesturecontrol;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

//Shows the ongoing phone notification that names the active profile while the watch is on.
public class PhoneNotificationService extends Service {
    private static PhoneNotificationService runningService;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runningService = this;
        showName(intent.getStringExtra("active_profile_name"));
        return START_NOT_STICKY;
    }

    //Changes the profile name shown, if the notification is up.
    public static void updateName(String name) {
        if (runningService != null) {
            runningService.showName(name);
        }
    }

    private void showName(String name) {
        Notification noti =
                new Notification.Builder(this)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(name)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setOngoing(true)
                        .build();
        // The same id is used on every call, so the new notification replaces the previous one
        // instead of adding a second.
        startForeground(R.string.app_name, noti);
    }

    @Override
    public void onDestroy() {
        runningService = null;
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
