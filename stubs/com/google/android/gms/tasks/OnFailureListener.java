package com.google.android.gms.tasks;

/** Stand-in for com.google.android.gms.tasks.OnFailureListener (Play services Tasks). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
