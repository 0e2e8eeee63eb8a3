package com.yu.ivanyu.weargesturecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToggleActivityTest {

    @Test
    public void launcherStartsWatchServiceWhenItIsNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ToggleActivity activity = Robolectric.buildActivity(ToggleActivity.class, launch).create().get();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WatchService.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
