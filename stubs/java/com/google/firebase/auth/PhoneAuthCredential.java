// Stand-in for firebase-auth's PhoneAuthCredential, because firebase-auth is not served here.
package com.google.firebase.auth;

/**
 * A verification id with the SMS code the user typed. The app reads it under its minified names:
 * L0(verificationId, code) builds it, e is the SMS code, g the phone number (null when built from
 * a typed code).
 */
public class PhoneAuthCredential {
    final String verificationId;
    public final String e;
    public final String g;

    private PhoneAuthCredential(String verificationId, String smsCode, String phoneNumber) {
        this.verificationId = verificationId;
        this.e = smsCode;
        this.g = phoneNumber;
    }

    public static PhoneAuthCredential L0(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode, null);
    }
}
