// Stand-in for firebase-auth's PhoneAuthCredential, because firebase-auth is not served here.
package com.google.firebase.auth;

/** A verification id with the SMS code the user typed (see PhoneAuthProvider.getCredential). */
public class PhoneAuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
