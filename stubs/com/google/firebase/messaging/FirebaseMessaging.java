/* Stand-in for Firebase Cloud Messaging, whose real instance needs an initialized Firebase project and Play services: getInstance() is the one instance, setAutoInitEnabled(enabled) keeps its auto-init flag. */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
