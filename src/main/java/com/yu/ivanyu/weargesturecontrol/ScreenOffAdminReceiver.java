package com.yu.ivanyu.weargesturecontrol;

import android.app.admin.DeviceAdminReceiver;

//The device admin (force-lock policy) that lets PhoneListener.sleepScreen call lockNow.
public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
