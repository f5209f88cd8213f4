// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database; not served).
package com.google.firebase.database;

import android.util.Log;

/** A path in the database. */
public final class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    /** No cloud database is reachable here, so nothing is removed; the request is logged. */
    public void removeValue() {
        Log.w("FirebaseDatabase", "no database service here; not removed: " + path);
    }
}
