// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase.firestore; not served).
package com.google.firebase.firestore;

import java.util.Map;

/** A document read: its fields, or null when it does not exist. */
public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
