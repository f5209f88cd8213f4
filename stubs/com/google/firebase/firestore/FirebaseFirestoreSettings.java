// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (com.google.firebase.firestore; not served).
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    @Override
    public boolean equals(Object outro) {
        return outro instanceof FirebaseFirestoreSettings && ((FirebaseFirestoreSettings) outro).persistenceEnabled == persistenceEnabled;
    }

    @Override
    public int hashCode() {
        return persistenceEnabled ? 1 : 0;
    }

    public static final class Builder {
        private boolean persistenceEnabled = true;

        /** Whether documents read are kept on the device for offline use. */
        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
