package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics): one
 * instance that keeps, in memory, the breadcrumb log, the recorded exceptions, the custom keys and
 * the user id. Nothing is sent anywhere. Tests read them with {@link #getLogs()},
 * {@link #getRecordedExceptions()}, {@link #getCustomKeys()} and {@link #getUserId()}, and clear
 * them with {@link #reset()}.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    /** A null throwable is ignored, as the library does (it logs a warning). */
    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            exceptions.add(throwable);
        }
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        setCustomKey(key, Boolean.toString(value));
    }

    // ---- read back (tests) ----

    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    /** Custom keys with their values as strings. */
    public synchronized Map<String, String> getCustomKeys() {
        return new LinkedHashMap<>(customKeys);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void reset() {
        logs.clear();
        exceptions.clear();
        customKeys.clear();
        userId = null;
    }
}
