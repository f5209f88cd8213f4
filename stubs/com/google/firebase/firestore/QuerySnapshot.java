// Stand-in for Cloud Firestore's QuerySnapshot (com.google.firebase.firestore; not served).
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

/** The documents a query read. */
public final class QuerySnapshot implements Iterable<DocumentSnapshot> {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<DocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
