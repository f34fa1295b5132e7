// Stand-in for the push library's com.google.firebase.messaging.RemoteMessage: only the members this app calls.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** One push message: its data payload, sender and id. */
public class RemoteMessage {
    private final String from;
    private final String messageId;
    private final Map<String, String> data;

    /** A message delivered by the service always has an id: a new one is given here. */
    public RemoteMessage(Map<String, String> data) {
        this(null, java.util.UUID.randomUUID().toString(), data);
    }

    public RemoteMessage(String from, String messageId, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.data = data == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }
}
