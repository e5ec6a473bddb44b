// Stand-in for firebase-auth's PhoneAuthProvider, because firebase-auth is not served here (the
// SMS service is Google's). verifyPhoneNumber "sends" a 6-digit code: it is kept here by
// verification id, logged, and readable with lastCodeFor(phone) (what the SMS would have said).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{4,14}");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> {phone number, code}. */
    private static final Map<String, String[]> PENDING = new HashMap<>();
    private static final Map<String, String> LAST_CODE_BY_PHONE = new HashMap<>();

    /**
     * Checks the number and "sends" a new code; the callbacks run on the main looper: onCodeSent,
     * or onVerificationFailed with FirebaseAuthInvalidCredentialsException for a number that is not
     * in E.164 form.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        final String phone = options.phoneNumber;
        Handler main = new Handler(Looper.getMainLooper());
        if (!E164.matcher(phone).matches()) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect. Please enter the phone number in E.164 format.")));
            return;
        }
        final String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (PENDING) {
            PENDING.put(verificationId, new String[] {phone, code});
            LAST_CODE_BY_PHONE.put(phone, code);
        }
        Log.i(TAG, "SMS to " + phone + ": your verification code is " + code);
        final ForceResendingToken token = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(verificationId, token));
    }

    /** The credential of a verification id and the code the user typed. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The last code "sent" to this number (null if none): what the user would read in the SMS. */
    public static String lastCodeFor(String phone) {
        synchronized (PENDING) {
            return LAST_CODE_BY_PHONE.get(phone);
        }
    }

    /** The phone number when code is right for verificationId (then the code is used up), else null. */
    static String checkCode(String verificationId, String code) {
        synchronized (PENDING) {
            String[] pending = PENDING.get(verificationId);
            if (pending == null || code == null || !pending[1].equals(code.trim())) {
                return null;
            }
            PENDING.remove(verificationId);
            return pending[0];
        }
    }

    static boolean isPending(String verificationId) {
        synchronized (PENDING) {
            return PENDING.containsKey(verificationId);
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    /** Handed out with each sent code so the app can ask for a resend; carries no data here. */
    public static class ForceResendingToken implements Parcelable {
        ForceResendingToken() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel source) {
                return new ForceResendingToken();
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };
    }
}
