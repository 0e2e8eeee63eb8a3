// Stand-in for Google Play services' NodeApi (not served by any registry here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

/** Lists the paired device, this same app, while the client is connected. */
public class NodeApi {
    static final Node PAIRED_NODE = () -> "loopback";

    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = client.isConnected()
                ? Collections.singletonList(PAIRED_NODE) : Collections.<Node>emptyList();
        return new PendingResult<GetConnectedNodesResult>(() -> nodes);
    }
}
