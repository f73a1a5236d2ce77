/* Stand-in for Firebase Cloud Messaging (not served): c() is the one instance, h(enabled) keeps its auto-init flag. */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public volatile boolean autoInitEnabled;

    public static FirebaseMessaging c() {
        return INSTANCE;
    }

    public void h(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
