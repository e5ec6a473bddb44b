// Stand-in for firebase-auth's FirebaseAuthException, because firebase-auth is not served here.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A sign-in failure with Firebase's error code (e.g. "ERROR_INVALID_VERIFICATION_CODE"). */
public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
