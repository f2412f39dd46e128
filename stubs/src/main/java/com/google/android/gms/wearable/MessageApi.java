/*
 * Stand-in for Google Play services' MessageApi: one in-process node where the phone and the
 * watch meet. A message sent here reaches every listener added through a client that is still
 * connected and not removed since.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    private final Map<MessageListener, GoogleApiClient> listeners = new LinkedHashMap<>();

    MessageApi() {
    }

    public synchronized void addListener(GoogleApiClient client, MessageListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        listeners.put(listener, client);
    }

    public synchronized void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener, client);
    }

    /** The phone's side: delivers the message to the watch's listeners at once. */
    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        Map<MessageListener, GoogleApiClient> receivers;
        synchronized (this) {
            receivers = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<MessageListener, GoogleApiClient> entry : receivers.entrySet()) {
            if (entry.getValue().isConnected()) {
                entry.getKey().onMessageReceived(new MessageEvent(path, data));
            }
        }
    }
}
