// Stand-in for firebase-auth's PhoneAuthOptions, because firebase-auth is not served here.
package com.google.firebase.auth;

import android.app.Activity;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

/** What verifyPhoneNumber needs. */
public class PhoneAuthOptions {
    final FirebaseAuth auth;
    final String phoneNumber;
    final Long timeoutSeconds;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    final Activity activity;
    final PhoneAuthProvider.ForceResendingToken resendingToken;

    private PhoneAuthOptions(Builder b) {
        auth = b.auth;
        phoneNumber = b.phoneNumber;
        timeoutSeconds = b.timeoutSeconds;
        callbacks = b.callbacks;
        activity = b.activity;
        resendingToken = b.resendingToken;
    }

    public static class Builder {
        private final FirebaseAuth auth;
        private String phoneNumber;
        private Long timeoutSeconds;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
        private Activity activity;
        private PhoneAuthProvider.ForceResendingToken resendingToken;

        public Builder(FirebaseAuth auth) {
            if (auth == null) throw new NullPointerException("FirebaseAuth instance cannot be null");
            this.auth = auth;
        }

        /** Phone number in E.164 form, e.g. "+4915112345678". */
        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            this.timeoutSeconds = unit.toSeconds(timeout);
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken token) {
            this.resendingToken = token;
            return this;
        }

        /** Builds the options; like the library it refuses a missing number, timeout or callbacks. */
        public PhoneAuthOptions build() {
            if (TextUtils.isEmpty(phoneNumber)) throw new IllegalArgumentException("You must specify a phone number.");
            if (timeoutSeconds == null || timeoutSeconds < 0 || timeoutSeconds > 120) throw new IllegalArgumentException("We only support 0-120 seconds for sms-auto-retrieval timeout");
            if (callbacks == null) throw new NullPointerException("You must specify callbacks on your PhoneAuthOptions.");
            return new PhoneAuthOptions(this);
        }
    }
}
