package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.games.PlayGamesStandIn;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In): the last
 * signed-in account is there while a player is signed in to the in-memory games service
 * {@link PlayGamesStandIn}, else null.
 */
public final class GoogleSignIn {

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return PlayGamesStandIn.isSignedIn() ? new GoogleSignInAccount() : null;
    }
}
