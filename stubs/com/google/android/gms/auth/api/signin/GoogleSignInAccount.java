package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Sign-In): the
 * account signed in to the in-memory games service. The Play Games v1 clients take it only as
 * proof of a signed-in account.
 */
public class GoogleSignInAccount {

    GoogleSignInAccount() {
    }
}
