package com.google.android.gms.common;

/** Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Play services base). */
public class GooglePlayServicesRepairableException extends Exception {
}
