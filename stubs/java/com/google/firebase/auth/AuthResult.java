// Stand-in for firebase-auth's AuthResult, because firebase-auth is not served here.
package com.google.firebase.auth;

/** The result of a successful sign-in; q0() (getUser in the library) is the name the app calls. */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser q0() {
        return user;
    }
}
