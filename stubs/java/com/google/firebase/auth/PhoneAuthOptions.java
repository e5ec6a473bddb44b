// Stand-in for firebase-auth's PhoneAuthOptions, because firebase-auth is not served here.
package com.google.firebase.auth;

import android.app.Activity;
import android.text.TextUtils;

/** What verifyPhoneNumber needs; the Builder's fields and a() (build) carry the app's minified names. */
public class PhoneAuthOptions {
    final FirebaseAuth auth;
    final String phoneNumber;
    final Long timeoutSeconds;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    final Activity activity;
    final PhoneAuthProvider.ForceResendingToken resendingToken;

    private PhoneAuthOptions(Builder b) {
        auth = b.auth;
        phoneNumber = b.b;
        timeoutSeconds = b.c;
        callbacks = b.d;
        activity = b.f;
        resendingToken = b.g;
    }

    public static class Builder {
        private final FirebaseAuth auth;
        /** Phone number in E.164 form, e.g. "+4915112345678". */
        public String b;
        /** Timeout in seconds. */
        public Long c;
        public PhoneAuthProvider.OnVerificationStateChangedCallbacks d;
        public Activity f;
        public PhoneAuthProvider.ForceResendingToken g;

        public Builder(FirebaseAuth auth) {
            if (auth == null) throw new NullPointerException("FirebaseAuth instance cannot be null");
            this.auth = auth;
        }

        /** Builds the options; like the library it refuses a missing number, timeout or callbacks. */
        public PhoneAuthOptions a() {
            if (TextUtils.isEmpty(b)) throw new IllegalArgumentException("You must specify a phone number.");
            if (c == null || c < 0 || c > 120) throw new IllegalArgumentException("We only support 0-120 seconds for sms-auto-retrieval timeout");
            if (d == null) throw new NullPointerException("You must specify callbacks on your PhoneAuthOptions.");
            return new PhoneAuthOptions(this);
        }
    }
}
