package com.google.firebase;

/** Stand-in for com.google.firebase.FirebaseApp: the one default app. */
public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
