// Stand-in for firebase-auth's FirebaseUser, because firebase-auth is not served here.
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

/** A user signed in by phone number. T0() (getFirebaseApp in the library) is the name the app calls. */
public class FirebaseUser {
    final String uid;
    final String phoneNumber;
    private final FirebaseApp app;

    FirebaseUser(String uid, String phoneNumber, FirebaseApp app) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.app = app;
    }

    public FirebaseApp T0() {
        return app;
    }
}
