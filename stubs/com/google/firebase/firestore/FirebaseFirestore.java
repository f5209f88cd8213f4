// Stand-in for Cloud Firestore (com.google.firebase.firestore; not served). The cloud database is not rebuilt: with
// no Firestore service reachable here, every query fails, as it does offline without a cache.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseFirestore {

    private static final Map<String, FirebaseFirestore> INSTANCES = new HashMap<>();

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean used;

    private FirebaseFirestore() {
    }

    /** The one Firestore of the app. */
    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        FirebaseFirestore firestore = INSTANCES.get(app.getName());
        if (firestore == null) INSTANCES.put(app.getName(), firestore = new FirebaseFirestore());
        return firestore;
    }

    public synchronized FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    /** Settings can only be changed before the first other call; the same settings may be passed again. */
    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (used && !this.settings.equals(settings)) throw new IllegalStateException("FirebaseFirestore has already been started and its settings can no longer be changed.");
        this.settings = settings;
    }

    public synchronized Query collection(String collectionPath) {
        used = true;
        return new Query(collectionPath, null);
    }
}
