// Stand-in for firebase-auth's FirebaseAuthInvalidCredentialsException, because firebase-auth is
// not served here.
package com.google.firebase.auth;

/** A malformed phone number, an unknown verification id or a wrong SMS code. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
