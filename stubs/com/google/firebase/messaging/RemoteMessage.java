package com.google.firebase.messaging;

/** Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): no member is used. */
public final class RemoteMessage {
}
