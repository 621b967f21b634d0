package com.google.android.gms.tasks;

/** Stand-in for com.google.android.gms.tasks.OnCanceledListener (Play services Tasks). */
public interface OnCanceledListener {
    void onCanceled();
}
