// Stand-in for Play services' app indexing Thing (com.google.android.gms.appindexing; not served).
package com.google.android.gms.appindexing;

import android.net.Uri;

/** What an action is about: a named page of the app. */
public final class Thing {

    final String name;
    final Uri url;

    private Thing(Builder builder) {
        name = builder.name;
        url = builder.url;
    }

    public static final class Builder {
        private String name;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(this);
        }
    }
}
