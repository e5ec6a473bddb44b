// Stand-in for firebase-auth's FirebaseUser, because firebase-auth is not served here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

/** A user signed in by phone number. */
public class FirebaseUser {
    final String uid;
    final String phoneNumber;
    private final FirebaseApp app;

    FirebaseUser(String uid, String phoneNumber, FirebaseApp app) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.app = app;
    }

    /** The user's ID token; the stand-in makes a fresh one each time, so forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.getInstance(app).getAccessToken(this);
    }
}
