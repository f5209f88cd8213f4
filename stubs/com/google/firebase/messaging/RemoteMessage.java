// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging; Firebase is not on the class path).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/** A message pushed to the app: its data as key/value pairs. */
public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
