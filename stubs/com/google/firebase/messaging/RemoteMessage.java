package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase Messaging's message, which is not served here: it holds the message's
 * data, and getData() returns it.
 */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /**
     * The real getData returns Map<String, String>, not a Bundle.
     */
    public Bundle getData() {
        return data;
    }
}
