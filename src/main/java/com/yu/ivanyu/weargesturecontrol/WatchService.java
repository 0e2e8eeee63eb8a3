/*
 * Runs on the watch as a foreground service that turns gyroscope and gravity readings into
 * wrist-twist gestures and sends each gesture to the phone as a numeric code over the Wearable
 * message API. onStartCommand connects the GoogleApiClient; onConnected then announces the watch,
 * builds WatchSensors, which registers the sensor listeners and asks the phone for its settings,
 * and takes a partial wakelock. Gyroscope samples pass through detectFlickNormalized,
 * detectFlickNormalizedd, detectRotationNormalized and detectTwistGesture, which count twists into
 * a chain; gestureDone and a Timer decide when and which gesture is sent. Messages from the phone
 * arrive as local broadcasts from WatchListener and are handled by MessageReceiver.
 */
package com.yu.ivanyu.weargesturecontrol;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.FloatMath;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.yu.ivanyu.weargesturecontrolS.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class WatchService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Null until onConnected builds it, so MessageReceiver and onConnectionFailed check it before
     * use.
     */
    private WatchSensors watchSensors;

    //Receives messages from the phone and closes the connection accordingly.
    public class MessageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Texts come from WatchListener's rebroadcast; the Datamap branch matches the literal
            // WatchListener puts in EXTRA_MESSAGE for PATH_TO_WATCH_SERVICE, so the two strings
            // must stay equal.
            String theMessage = intent.getStringExtra(getString(R.string.EXTRA_MESSAGE));
            if(theMessage.equals(getString(R.string.QUERY_WATCH_SERVICE_STATE))) {
                // Answers the phone's state query on PATH_TO_PHONE_ACTIVITY; the reply runs on its
                // own thread because SendToDataLayerThread blocks on await().
                SendToDataLayerThread sendToPhoneThread = new SendToDataLayerThread(
                        getString(R.string.PATH_TO_PHONE_ACTIVITY),
                        getString(R.string.RESPONSE_IS_ON));
                sendToPhoneThread.start();
            }
            else if(theMessage.equals(getString(R.string.MESSAGE_WATCH_SERVICE_OFF))){
                // Stopping here runs onDestroy, which tells the phone, disconnects, stops the
                // sensors and releases the wakelock.
                WatchService.this.stopSelf();
            }
            else if (theMessage.equals("SendingDatamap")){
                byte[] dataMapBytes = intent.getByteArrayExtra("theDatamap");
                DataMap theDataMap = DataMap.fromByteArray(dataMapBytes);
                // Settings that arrive before onConnected has created watchSensors are dropped;
                // init asks the phone for them once the sensors exist.
                if(watchSensors != null){
                    watchSensors.parsePrefs(theDataMap);
                }
            }
        }
    }

    //Basic wrapper for sending simple messages.
    class SendToDataLayerThread extends Thread {
        /**
         * Wearable message path and text payload; run() sends the text as bytes.
         */
        String path;
        String message;
        int gestureCode;

        //Sends the given message to the given path.
        SendToDataLayerThread(String whichPath, String whichMessage) {
            path = whichPath;
            message = whichMessage;
        }
        //Sends a gesture code to the phone listener.
        SendToDataLayerThread(int whichMessage) {
            // Gesture codes travel as decimal text to PATH_TO_PHONE_LISTENER, e.g. code 108 is
            // sent as the bytes of "108".
            path = getString(R.string.PATH_TO_PHONE_LISTENER);
            message = String.valueOf(whichMessage);
        }

        public void run() {
            // Both await() calls block, which is why sending happens on this thread rather than
            // the caller's; with no connected node nothing is sent, otherwise each connected node
            // gets its own copy.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
            if (nodes != null) {
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(
                            googleClient, node.getId(), path, message.getBytes()).await();
                }
            }
        }
    }

    /**
     * Built in onCreate but connected only in onStartCommand; the send threads and the connection
     * callbacks depend on it.
     */
    GoogleApiClient googleClient;
    MessageReceiver messageReceiver;

    //For keeping the process running.
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(){
        //Registers the message receiver.
        IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new MessageReceiver();
        // Only ACTION_SEND local broadcasts reach MessageReceiver; it is unregistered first thing
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);

        //Connects to Google API client.
        googleClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        //Creates the notification.
        Intent resultIntent = new Intent(this, ToggleActivity.class);
        // The notification's OFF action opens ToggleActivity, which stops this service because it
        // is running; FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification noti =
                new Notification.Builder(this)
                        .setContentTitle("Gesture Control")
                        .setContentText("ON")
                        .addAction(R.drawable.ic_phonelink_erase_white_24dp, "OFF", resultPendingIntent)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .build();
        // Runs the service in the foreground with this notification; the string resource id serves
        // only as the notification id, which must be nonzero.
        startForeground(R.string.app_name, noti);

        //Gets the wakelock so it doesn't enter standby mode.
        PowerManager powMan = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wakelock is only created here; it is acquired in onConnected and released in
        // onDestroy and the connection-failure callbacks, each guarded by isHeld().
        wakeLock = powMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id){
        // Every start request, including those from ToggleActivity and WatchListener, calls
        // connect; sensor setup waits for onConnected. START_STICKY asks the system to recreate
        // the service after it is killed.
        googleClient.connect();
        return START_STICKY;
    }

    //Once the Wear device is connected, sets up the rest of the service.
    @Override
    public void onConnected(Bundle connectionHint){
        // Tells the phone's activity that the watch side is up, then starts sensing; the wakelock
        // is taken last, once the sensors are running.
        SendToDataLayerThread sendToPhoneThread = new SendToDataLayerThread(
                getString(R.string.PATH_TO_PHONE_ACTIVITY),
                getString(R.string.MESSAGE_CONNECTED));
        sendToPhoneThread.start();

        watchSensors = new WatchSensors();
        watchSensors.init();

        wakeLock.acquire();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy(){
        //Stops the message receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        //Tells the phone that the watch is disconnecting.
        SendToDataLayerThread sendToPhoneThread = new SendToDataLayerThread(
                getString(R.string.PATH_TO_PHONE_ACTIVITY),
                getString(R.string.MESSAGE_DISCONNECTED));
        sendToPhoneThread.start();

        try {
            // Waits up to one second for the disconnect notice so it can go out before the client
            // below is disconnected; after that the wait is abandoned.
            sendToPhoneThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //Disconnects from Google API client.
        if (googleClient != null && googleClient.isConnected())
            googleClient.disconnect();

        // watchSensors is still null if onConnected never ran; catching here keeps that from
        // skipping the wakelock release below.
        try {
            watchSensors.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Releases the wakelock.
        if(wakeLock!=null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // On suspension the sensors stop and the wakelock is released; a later onConnected builds
        // new sensors and acquires it again.
        watchSensors.destroy();
        //Releases the wakelock.
        if(wakeLock!=null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connect can come before onConnected, so watchSensors may not exist yet.
        if(watchSensors!=null)
            watchSensors.destroy();
        //Releases the wakelock.
        if(wakeLock!=null && wakeLock.isHeld())
            wakeLock.release();
    }

    //Manages the sending/receiving of preferences and turning on/off the sensors
    class WatchSensors implements SensorEventListener {

        //Orientations of the wrist.
        private static final int CHECK = -1;
        /**
         * Values written to currentOrientation by detectOrientation; CHECK marks readings that fit
         * no position, and gestureDone then sends nothing.
         */
        private static final int LEVEL = 0;
        private static final int RAISED = 1;
        private static final int LOWERED = 2;

        //Number of rotations in a gesture.
        private static final int SINGLE = 1;
        /**
         * sendRotationMessage maps only these three counts to codes; any other count sends
         * nothing.
         */
        private static final int DOUBLE = 2;
        private static final int TRIPLE = 3;

        //Gesture codes sent to the phone.
        private static final int PHYS_CONTROL_GESTURE_SINGLE_RAISED_CW = 101;
        /**
         * Codes 101 to 118 are grouped by orientation, then direction, then count; for example a
         * double clockwise twist while LEVEL sends 108.
         */
        private static final int PHYS_CONTROL_GESTURE_DOUBLE_RAISED_CW = 102;
        private static final int PHYS_CONTROL_GESTURE_TRIPLE_RAISED_CW = 103;
        private static final int PHYS_CONTROL_GESTURE_SINGLE_RAISED_CCW = 104;
        private static final int PHYS_CONTROL_GESTURE_DOUBLE_RAISED_CCW = 105;
        private static final int PHYS_CONTROL_GESTURE_TRIPLE_RAISED_CCW = 106;
        private static final int PHYS_CONTROL_GESTURE_SINGLE_LEVEL_CW = 107;
        private static final int PHYS_CONTROL_GESTURE_DOUBLE_LEVEL_CW = 108;
        private static final int PHYS_CONTROL_GESTURE_TRIPLE_LEVEL_CW = 109;
        private static final int PHYS_CONTROL_GESTURE_SINGLE_LEVEL_CCW = 110;
        private static final int PHYS_CONTROL_GESTURE_DOUBLE_LEVEL_CCW = 111;
        private static final int PHYS_CONTROL_GESTURE_TRIPLE_LEVEL_CCW = 112;
        private static final int PHYS_CONTROL_GESTURE_SINGLE_LOWERED_CW = 113;
        private static final int PHYS_CONTROL_GESTURE_DOUBLE_LOWERED_CW = 114;
        private static final int PHYS_CONTROL_GESTURE_TRIPLE_LOWERED_CW = 115;
        private static final int PHYS_CONTROL_GESTURE_SINGLE_LOWERED_CCW = 116;
        private static final int PHYS_CONTROL_GESTURE_DOUBLE_LOWERED_CCW = 117;
        private static final int PHYS_CONTROL_GESTURE_TRIPLE_LOWERED_CCW = 118;

        //Gesture configurable thresholds.
        //Wait time between successive rotations for a chain (in ms).
        private int CHAIN_ROTATION_WAIT_TIME_MS = getResources().getInteger(
                R.integer.DEFAULT_WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME);
        /**
         * Nanosecond copy of the chain window, compared with sensor event timestamps; the
         * millisecond value is kept for Timer delays. For example 500 ms becomes 500000000 ns.
         */
        private int CHAIN_ROTATION_WAIT_TIME_NS = CHAIN_ROTATION_WAIT_TIME_MS*1000000;
        //Rotation speed threshold.
        private float ROTATION_THRESHOLD = .10f*getResources().getInteger(
                R.integer.DEFAULT_WATCH_CONFIG_DATA_ROTATION_THRESHOLD);
        //Maximum time to register as a rotation (in ns).
        private int SINGLE_ROTATION_DURATION = 750000000;
        //Maximum time between two movements in the same direction to equal a rotation.
        private int SINGLE_FLICK_DURATION = 600000000;

        //Number of rotations to complete each gesture in each position.
        //Even though the default value is 3 here,
        //it actually gets overwritten in parsePrefs().
        private int MAX_RAISED_CW_TWIST = 3;
        /**
         * Required twist counts per orientation and direction; gestureDone sends as soon as a
         * chain reaches the count, and a value of 0 disables that gesture.
         */
        private int MAX_RAISED_CCW_TWIST = 3;

        private int MAX_LEVEL_CW_TWIST = 3;
        private int MAX_LEVEL_CCW_TWIST = 3;

        private int MAX_LOWERED_CW_TWIST = 3;
        private int MAX_LOWERED_CCW_TWIST = 3;

        //Constants stuff.
        private static final float NS2S = 1.0f / 1000000000.0f;
        /**
         * Below this angular speed the gyroscope axis is not normalized.
         */
        private final static float EPSILON = 0.000001f;
        /**
         * Fraction of one g that a component must exceed in detectOrientation.
         */
        private static final float GRAVITY_THRESHOLD = .75f;
        /**
         * Passed to registerListener as a sampling period in microseconds, so gravity is sampled
         * about every 0.3 s.
         */
        private static final int ORIENTATION_RECHECK_INTERVAL_MiS = 300000;

        private SensorManager mSensorManager;
        private Sensor mRotationSensor;
        private Sensor mGravitySensor;
        private int position_offset;
        /**
         * Holds the pending shorter-gesture task; detectTwistGesture replaces it whenever it
         * cancels that task.
         */
        private Timer mTimer;


        public void init(){
            //Initializes orientation transition sensor.
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            mSensorManager.registerListener(this, mGravitySensor, ORIENTATION_RECHECK_INTERVAL_MiS);

            // The timer and chain counters are set before the gyroscope is registered, since its
            // events lead into detectTwistGesture.
            mTimer = new Timer();
            rotationCounter = 0;
            // Far enough back on the sensor clock (nanoseconds) that the first twist opens a new
            // chain with its own direction.
            lastRot_timeStamp = Long.MIN_VALUE / 2;

            //Initializes flick sensor.
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);

            // Asks the phone for the configured settings; a reply on PATH_TO_WATCH_SERVICE is
            // forwarded by WatchListener to MessageReceiver and then to parsePrefs.
            SendToDataLayerThread loadPrefsThread = new SendToDataLayerThread(
                    getString(R.string.PATH_TO_PHONE_SERVICE),
                    "SendConfigDataToWatch");
            loadPrefsThread.start();
        }
        /**
         * Overwrites only the settings whose keys are present, so missing keys keep the resource
         * defaults or earlier values. The threshold arrives as an integer scaled by 0.1, so 3
         * gives 0.3, and the wait time in ms is also stored in ns.
         */
        public void parsePrefs(DataMap theDataMap){
            //Updates config data variables.
            if(theDataMap.containsKey(getString(R.string.WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME))){
                CHAIN_ROTATION_WAIT_TIME_MS = theDataMap.getInt(
                        getString(R.string.WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME));
                CHAIN_ROTATION_WAIT_TIME_NS = CHAIN_ROTATION_WAIT_TIME_MS
                        * 1000000;
            }
            if(theDataMap.containsKey(getString(R.string.WATCH_CONFIG_DATA_ROTATION_THRESHOLD))){
                ROTATION_THRESHOLD = .10f*theDataMap.getInt(
                        getString(R.string.WATCH_CONFIG_DATA_ROTATION_THRESHOLD));
            }

            if(theDataMap.containsKey(String.valueOf(Constants.KEY_MAX_RAISED_CW_TWIST))){
                MAX_RAISED_CW_TWIST = theDataMap.getInt(String.valueOf(Constants.KEY_MAX_RAISED_CW_TWIST));
            }
            if(theDataMap.containsKey(String.valueOf(Constants.KEY_MAX_RAISED_CCW_TWIST))){
                MAX_RAISED_CCW_TWIST = theDataMap.getInt(String.valueOf(Constants.KEY_MAX_RAISED_CCW_TWIST));
            }

            if(theDataMap.containsKey(String.valueOf(Constants.KEY_MAX_LEVEL_CW_TWIST))){
                MAX_LEVEL_CW_TWIST = theDataMap.getInt(String.valueOf(Constants.KEY_MAX_LEVEL_CW_TWIST));
            }
            if(theDataMap.containsKey(String.valueOf(Constants.KEY_MAX_LEVEL_CCW_TWIST))){
                MAX_LEVEL_CCW_TWIST = theDataMap.getInt(String.valueOf(Constants.KEY_MAX_LEVEL_CCW_TWIST));
            }

            if(theDataMap.containsKey(String.valueOf(Constants.KEY_MAX_LOWERED_CW_TWIST))){
                MAX_LOWERED_CW_TWIST = theDataMap.getInt(String.valueOf(Constants.KEY_MAX_LOWERED_CW_TWIST));
            }
            if(theDataMap.containsKey(String.valueOf(Constants.KEY_MAX_LOWERED_CCW_TWIST))){
                MAX_LOWERED_CCW_TWIST = theDataMap.getInt(String.valueOf(Constants.KEY_MAX_LOWERED_CCW_TWIST));
            }
        }

        /**
         * Stops both sensor listeners and cancels the timer, so a gesture waiting on it is not
         * sent after this.
         */
        public void destroy(){
            mSensorManager.unregisterListener(this);
            mTimer.cancel();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings flagged unreliable are dropped for both sensors; onAccuracyChanged does
            // nothing.
            if(event.accuracy!=SensorManager.SENSOR_STATUS_UNRELIABLE){
                //Detects wrist flicks from the angular speed.
                if(event.sensor.getType()==Sensor.TYPE_GYROSCOPE){
                    detectFlickNormalized(event);
                }

                //Determines orientation of device.
                else if (event.sensor.getType()==Sensor.TYPE_GRAVITY){
                    detectOrientation(event);
                }
            }

        }
        //Puts the timestamps into a more convenient form.
        private long formatTimestamp(long timestamp){
            return (timestamp-2160000000000000l)/100000000l;
        }

        private volatile long partialReading_timeStamp, lastFlick_timeStamp, lastSample_timeStamp;
        private volatile boolean partialReading_isClockwise, lastFlick_isClockwise;
        private volatile float partialReading_absVal;

        //Computes angular velocities using quaternions and normalizes data.
        private void detectFlickNormalized(SensorEvent event){
            // The first gyroscope sample has no earlier timestamp, so it only records its time; dT
            // is the gap in seconds, e.g. 100000000 ns gives 0.1 s.
            if(lastSample_timeStamp!=0){
                float dT = (event.timestamp - lastSample_timeStamp) * NS2S;
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];

                // Calculate the angular speed of the sample
                float omegaMagnitude = FloatMath.sqrt(axisX*axisX + axisY*axisY + axisZ*axisZ);

                // Normalize the rotation vector if it's big enough to get the axis
                if (omegaMagnitude > EPSILON) {
                    // Only the x component is divided, since only deltax below is used.
                    axisX /= omegaMagnitude;
                }

                // Integrate around this axis with the angular speed by the timestep
                // in order to get a delta rotation from this sample over the timestep
                float thetaOverTwo = omegaMagnitude * dT / 2.0f;
                // For example, 4 rad/s about x for 0.1 s gives thetaOverTwo 0.2, a sine of about
                // 0.199, and deltax about 0.199, which passes the 0.1 cut below.
                float sinThetaOverTwo = FloatMath.sin(thetaOverTwo);

                // deltax is the x part of the quaternion for this sample's rotation; its sign
                // gives the direction, with positive counted as clockwise later.
                float deltax = sinThetaOverTwo * axisX;

                // Samples with an absolute deltax of 0.1 or less are ignored entirely; they
                // neither add to nor reset a partial reading.
                if(Math.abs(deltax)>0.1f){
                    detectFlickNormalizedd(deltax, event.timestamp);
                }
            }
            // Updated for every sample, including ignored ones, so dT is the gap to the previous
            // sample.
            lastSample_timeStamp = event.timestamp;
        }

        /**
         * Turns per-sample amounts into rotations: a sample above ROTATION_THRESHOLD counts at
         * once, otherwise two same-direction samples within SINGLE_FLICK_DURATION count when their
         * sum exceeds it. For example with threshold 0.3, samples of 0.2 then 0.15 in the same
         * direction 200 ms apart sum to 0.35 and count; 0.2 then 0.05 do not, and the 0.05
         * replaces the stored partial rather than adding to it.
         */
        private void detectFlickNormalizedd(float flick, long timeStamp){
            float newAbsVal = Math.abs(flick);
            boolean newIsClockwise = flick>0;

            if(newAbsVal>ROTATION_THRESHOLD){
                // After reporting, the partial state is reset: moving its timestamp back by twice
                // SINGLE_FLICK_DURATION (1.2 s) makes the next sample look stale, so it starts a
                // new partial rather than joining this one.
                detectRotationNormalized(newIsClockwise, timeStamp);

                //Converts a full rotation into a partial one.
                partialReading_timeStamp = timeStamp-(SINGLE_FLICK_DURATION*2);
                partialReading_absVal = 0;
            }

            //Tries to partially collect a rotation.
            else{
                //If last partial reading is older than valid
                if(timeStamp-partialReading_timeStamp>SINGLE_FLICK_DURATION){
                    // A partial older than 600 ms is discarded and this sample becomes the new
                    // one.
                    partialReading_isClockwise = newIsClockwise;
                    partialReading_absVal = newAbsVal;
                    partialReading_timeStamp = timeStamp;
                }
                //If last partial reading is not older,
                else{
                    //If the last partial reading has the same sign as the current,
                    if(newIsClockwise == partialReading_isClockwise){

                        //If the new potential rotation is big enough
                        if(partialReading_absVal+newAbsVal>ROTATION_THRESHOLD){
                            detectRotationNormalized(newIsClockwise, timeStamp);

                            //Converts a full rotation into a partial one.
                            partialReading_timeStamp = timeStamp-(SINGLE_FLICK_DURATION*2);
                            partialReading_absVal = 0;
                        }
                        //If the new potential rotation isn't big enough
                        else{
                            // Only the latest sample is kept, not the running sum, so a rotation
                            // is never built from more than two samples.
                            partialReading_absVal = newAbsVal;
                            partialReading_isClockwise = newIsClockwise;
                            partialReading_timeStamp = timeStamp;
                        }
                    }
                    //If last partial reading has different sign as the current,
                    else{
                        // A change of direction discards the stored partial.
                        partialReading_absVal = newAbsVal;
                        partialReading_isClockwise = newIsClockwise;
                        partialReading_timeStamp = timeStamp;
                    }
                }
            }
        }

        /**
         * Pairs rotations into twists: a rotation followed within SINGLE_ROTATION_DURATION (750
         * ms) by one in the opposite direction is a twist, reported with the first rotation's
         * direction. A same-direction or late rotation just becomes the new first rotation. For
         * example, clockwise at 0 ms then counter-clockwise at 400 ms reports a clockwise twist.
         */
        private void detectRotationNormalized(boolean flick_isClockwise, long flick_timeStamp){
            if((flick_timeStamp-lastFlick_timeStamp) < SINGLE_ROTATION_DURATION){
                //Detects a flip, ie: lastFlick_isClockwise different from flick_isClockwise
                if(flick_isClockwise!=lastFlick_isClockwise){
                    detectTwistGesture(lastFlick_isClockwise, flick_timeStamp);
                    // Moving the stored time back 750 ms puts every later rotation outside the
                    // window, so the returning movement cannot also open a second twist with the
                    // next rotation.
                    lastFlick_timeStamp -= SINGLE_ROTATION_DURATION;
                }
                else{
                    lastFlick_timeStamp = flick_timeStamp;
                    lastFlick_isClockwise = flick_isClockwise;
                }
            }
            else{
                lastFlick_timeStamp = flick_timeStamp;
                lastFlick_isClockwise = flick_isClockwise;
            }
        }

        //Tracks the last rotation of a chain.
        private volatile long lastRot_timeStamp;
        private volatile boolean lastRot_isClockwise;
        private volatile int rotationCounter;
        /**
         * Written by detectOrientation on gravity events and read by gestureDone; it is LEVEL
         * until the first gravity reading.
         */
        private volatile int currentOrientation = LEVEL;
        private volatile boolean clockwiseRotation = false;

        /**
         * Counts twists into a chain: a twist within CHAIN_ROTATION_WAIT_TIME_NS of the chain's
         * last twist extends it and keeps the chain's first direction, otherwise it starts a new
         * chain of one. gestureDone then either sends at once or schedules the shorter gesture.
         * For example with a 500 ms window and LEVEL clockwise set to 2, twists at 0 and 300 ms
         * send code 108; a lone twist sends 107 when its timer fires about 550 ms later.
         */
        private void detectTwistGesture(boolean rot_isClockwise, long rot_timeStamp){
            if((rot_timeStamp-lastRot_timeStamp)< CHAIN_ROTATION_WAIT_TIME_NS){
                //Cancels the pending gesture of the shorter chain.
                mTimer.cancel();
                mTimer.purge();
                // A cancelled java.util.Timer cannot schedule again, so a new one is created for
                // the next pending task.
                mTimer = new Timer();

                rotationCounter++;
                // When the chain is complete, moving the time back by the window makes the next
                // twist start a new chain; otherwise the window restarts from this twist.
                if(gestureDone(rotationCounter, lastRot_isClockwise))
                    lastRot_timeStamp-= CHAIN_ROTATION_WAIT_TIME_NS;
                else
                    lastRot_timeStamp = rot_timeStamp;
            }
            else{
                // If one twist already completes the gesture, or no gesture applies, the chain
                // state is left unchanged, so the next twist also starts a new chain.
                if(!gestureDone(1, rot_isClockwise)){
                    lastRot_timeStamp = rot_timeStamp;
                    lastRot_isClockwise = rot_isClockwise;
                    rotationCounter = 1;
                }
            }
        }
        /**
         * Looks up the required count for the current orientation and the chain's direction. At or
         * above it the gesture is sent now and true ends the chain; below it the current count is
         * scheduled and false keeps the chain open. A required count of 0, or orientation CHECK,
         * returns true without sending.
         */
        private boolean gestureDone(int rotations, boolean isClockwise){
            int preferredNumRotations = 0;
            // Reads the shared orientation once, so the lookup and the message use the same value
            // even if detectOrientation changes it meanwhile.
            int orientation = currentOrientation;
            switch(orientation){
                case RAISED:
                    if(isClockwise)
                        preferredNumRotations = MAX_RAISED_CW_TWIST;
                    else
                        preferredNumRotations = MAX_RAISED_CCW_TWIST;
                    break;

                case LEVEL:
                    if(isClockwise)
                        preferredNumRotations = MAX_LEVEL_CW_TWIST;
                    else
                        preferredNumRotations = MAX_LEVEL_CCW_TWIST;
                    break;

                case LOWERED:
                    if(isClockwise)
                        preferredNumRotations = MAX_LOWERED_CW_TWIST;
                    else
                        preferredNumRotations = MAX_LOWERED_CCW_TWIST;
                    break;
            }

            if(preferredNumRotations!=0){
                // A scheduled task fires 50 ms after the chain window would close, so a twist
                // still inside the window cancels it first; counts above 3 reach
                // sendRotationMessage but send nothing.
                if(rotations>=preferredNumRotations){
                    sendRotationMessage(orientation, rotations, isClockwise);
                    return true;
                }
                else{
                    //Sends the shorter gesture unless the chain continues in time.
                    mTimer.schedule(new MyTimerTask(orientation, rotations, isClockwise), CHAIN_ROTATION_WAIT_TIME_MS +50);
                    return false;
                }
            }
            else{
                //No gesture is pending for an unknown orientation.
                return true;
            }
        }

        /**
         * Carries the orientation, count and direction captured when scheduled, so the message
         * reflects the chain at that moment even if the orientation changes before it fires; it
         * runs on the Timer's thread.
         */
        class MyTimerTask extends TimerTask {
            boolean isClockwise;
            int count;
            int or;
            MyTimerTask(int orientation, int rots, boolean clockwise){
                isClockwise = clockwise;
                count = rots;
                or = orientation;
            }
            @Override
            public void run() {
                sendRotationMessage(or, count, isClockwise);
            }
        }
        /**
         * Maps count, orientation and direction to one of the 18 codes and sends it on a new
         * thread; orientation CHECK or a count outside 1 to 3 sends nothing. For example 2 twists,
         * RAISED, counter-clockwise sends 105.
         */
        private void sendRotationMessage(int orientation, int rotations, boolean isClockwise){
            switch(rotations){
                //If one rotation
                case SINGLE:
                    switch(orientation){
                        case RAISED:
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_SINGLE_RAISED_CW:
                                    PHYS_CONTROL_GESTURE_SINGLE_RAISED_CCW).start();
                            break;
                        case LEVEL:
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_SINGLE_LEVEL_CW:
                                    PHYS_CONTROL_GESTURE_SINGLE_LEVEL_CCW).start();
                            break;
                        case LOWERED:
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_SINGLE_LOWERED_CW:
                                    PHYS_CONTROL_GESTURE_SINGLE_LOWERED_CCW).start();
                            break;
                    }
                    break;
                //If two rotations
                case DOUBLE:
                    switch(orientation){
                        //Raised
                        case RAISED:
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_DOUBLE_RAISED_CW:
                                    PHYS_CONTROL_GESTURE_DOUBLE_RAISED_CCW).start();
                            break;
                        case LEVEL:
                            //Level
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_DOUBLE_LEVEL_CW:
                                    PHYS_CONTROL_GESTURE_DOUBLE_LEVEL_CCW).start();
                            break;
                        case LOWERED:
                            //Lowered
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_DOUBLE_LOWERED_CW:
                                    PHYS_CONTROL_GESTURE_DOUBLE_LOWERED_CCW).start();
                            break;
                    }
                    break;
                //If three rotations
                case TRIPLE:
                    switch(orientation){
                        case RAISED:
                            //Raised
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_TRIPLE_RAISED_CW:
                                    PHYS_CONTROL_GESTURE_TRIPLE_RAISED_CCW).start();
                            break;
                        case LEVEL:
                            //Level
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_TRIPLE_LEVEL_CW:
                                    PHYS_CONTROL_GESTURE_TRIPLE_LEVEL_CCW).start();
                            break;
                        case LOWERED:
                            //Lowered
                            new SendToDataLayerThread(isClockwise==true?
                                    PHYS_CONTROL_GESTURE_TRIPLE_LOWERED_CW:
                                    PHYS_CONTROL_GESTURE_TRIPLE_LOWERED_CCW).start();
                            break;
                    }
                    break;
            }
        }
        /**
         * Classifies the wrist from gravity in units of g: an x component beyond 0.75 either way
         * means RAISED if positive or LOWERED if negative; otherwise a y-z length above 0.75 means
         * LEVEL, and anything else CHECK. For example x 0.9 gives RAISED; x 0.5, z 0.85 gives
         * LEVEL; x, y and z all 0.5 give a y-z length of about 0.71 and so CHECK.
         */
        private void detectOrientation(SensorEvent event){
            float ax = event.values[0]/SensorManager.GRAVITY_EARTH;
            float ay = event.values[1]/SensorManager.GRAVITY_EARTH;
            float az = event.values[2]/SensorManager.GRAVITY_EARTH;

            float g = GRAVITY_THRESHOLD;

            //If major force is along the x axis
            if(Math.abs(ax)>g){
                //If positive
                if (ax>0){
                    currentOrientation = RAISED;
                }
                else{
                    currentOrientation = LOWERED;
                }
            }
            //If major force is in the y-z plane
            else if(Math.sqrt(Math.pow(ay, 2) + Math.pow(az, 2)) > g){
                currentOrientation = LEVEL;
            }
            else{
                currentOrientation = CHECK;
            }
        }
    }
}
