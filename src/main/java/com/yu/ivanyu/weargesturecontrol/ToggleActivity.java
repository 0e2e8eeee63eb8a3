package com.yu.ivanyu.weargesturecontrol;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

//Determines whether to turn the service on or off due to the user tapping the toggle notification button.
public class ToggleActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Picks stop or start from whether the service is running now, so each tap flips the
        // state; the activity finishes at once either way and shows no screen.
        if(isMyServiceRunning(WatchService.class)){
            Intent serviceIntent = new Intent(this, WatchService.class);
            stopService(serviceIntent);
            this.finish();
        }
        else{
            Intent serviceIntent = new Intent(this, WatchService.class);
            startService(serviceIntent);
            this.finish();
        }
    }

    //Checks to see if the given service is running.
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match never fails because the
        // list was cut short.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
