package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging): the
 * push token is made locally (a random id, made once per process and kept for the process);
 * nothing is registered anywhere. Field d is the token-API check, field g
 * the executor token work runs on (here it runs at once on the caller's thread), a() the blocking
 * token fetch.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final InstanceIdSettings d = new InstanceIdSettings(false);
    public final Executor g = Runnable::run;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        return getInstance();
    }

    /** The token, made now if there is none yet. */
    public synchronized String a() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":local-push-token";
        }
        return token;
    }
}
