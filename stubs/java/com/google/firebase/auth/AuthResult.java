// Stand-in for firebase-auth's AuthResult, because firebase-auth is not served here.
package com.google.firebase.auth;

/** The result of a successful sign-in. */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
