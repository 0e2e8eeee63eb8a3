/*
 * Routes Wearable messages arriving on the watch. On PATH_TO_WATCH_LISTENER the service-on text
 * starts WatchService, and any other text is rebroadcast locally as ACTION_SEND with EXTRA_MESSAGE
 * for WatchService's MessageReceiver. On PATH_TO_WATCH_SERVICE the raw DataMap bytes are
 * rebroadcast under a fixed marker text, and other paths go to the superclass.
 */
package com.yu.ivanyu.weargesturecontrol;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WatchListener extends WearableListenerService{
    @Override
    public void onMessageReceived(MessageEvent messageEvent){
        if(messageEvent.getPath().equals(getString(R.string.PATH_TO_WATCH_LISTENER))){
            // Payload bytes are decoded with the platform default charset before comparison.
            String theMessage = new String(messageEvent.getData());
            if(theMessage.equals(getString(R.string.MESSAGE_WATCH_SERVICE_ON))){
                Intent serviceIntent = new Intent(this, WatchService.class);
                startService(serviceIntent);
            }
            else {
                // Every other text reaches WatchService's MessageReceiver as a local broadcast; if
                // the service is not running, no receiver gets it.
                Intent messageIntent = new Intent();
                messageIntent.setAction(Intent.ACTION_SEND);
                messageIntent.putExtra(getString(R.string.EXTRA_MESSAGE), theMessage);

                //Broadcasts the message.
                LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
            }
        }
        else if (messageEvent.getPath().equals(getString(R.string.PATH_TO_WATCH_SERVICE))){

            Intent messageIntent = new Intent();
            messageIntent.setAction(Intent.ACTION_SEND);
            // This literal must match the one MessageReceiver tests for; the DataMap bytes travel
            // unparsed in theDatamap.
            messageIntent.putExtra(getString(R.string.EXTRA_MESSAGE), "SendingDatamap");
            messageIntent.putExtra("theDatamap", messageEvent.getData());

            //Broadcasts the message.
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        }
        else{
            super.onMessageReceived(messageEvent);
        }
    }

}
