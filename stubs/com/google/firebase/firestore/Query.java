// Stand-in for Cloud Firestore's Query / CollectionReference (com.google.firebase.firestore; not served).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

/** The documents of a collection, in the order of a field. */
public class Query {

    final String collectionPath;
    final String orderBy;

    Query(String collectionPath, String orderBy) {
        this.collectionPath = collectionPath;
        this.orderBy = orderBy;
    }

    public Query orderBy(String field) {
        return new Query(collectionPath, field);
    }

    /** Filters are not kept: get() reads no documents here. */
    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return this;
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return this;
    }

    /** Reads the documents; the task fails, as no Firestore service is reachable here. */
    public Task<QuerySnapshot> get() {
        Task<QuerySnapshot> task = new Task<>();
        task.complete(null, new IllegalStateException("Failed to get documents of " + collectionPath + ": no Firestore service is reachable"));
        return task;
    }
}
