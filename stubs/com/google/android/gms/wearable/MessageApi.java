// Stand-in for Google Play services' MessageApi (not served by any registry here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Sends a message to the paired device, this same app: it is delivered, on the sender's thread,
 * to every WearableListenerService that exists at that moment.
 */
public class MessageApi {

    public interface SendMessageResult {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        if (client.isConnected() && NodeApi.PAIRED_NODE.getId().equals(nodeId)) {
            WearableListenerService.deliver(new MessageEvent(path, data));
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {});
    }
}
