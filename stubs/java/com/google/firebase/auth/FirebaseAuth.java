// Stand-in for firebase-auth's FirebaseAuth, because firebase-auth is not served here (it is a
// sign-in service). Phone sign-in checks the code PhoneAuthProvider "sent"; the ID token it hands
// out is "firebase-standin-<uid>-<phone>", which the backend stand-in accepts.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    private String languageCode;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default FirebaseApp (or of no app when Firebase is not initialised). */
    public static FirebaseAuth getInstance() {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException notInitialised) {
            app = null;
        }
        return getInstance(app);
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = INSTANCES.get(app);
        if (auth == null) {
            auth = new FirebaseAuth(app);
            INSTANCES.put(app, auth);
        }
        return auth;
    }

    /** The language of the SMS and e-mails sent to the user. */
    public synchronized void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Succeeds when the credential's code is the one sent for its
     * verification id (each code works once); else fails with FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.checkCode(credential.verificationId, credential.smsCode);
        if (phone == null) {
            if (!PhoneAuthProvider.isPending(credential.verificationId)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                        "ERROR_INVALID_VERIFICATION_ID",
                        "The verification ID used to create the phone auth credential is invalid."));
            }
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        // The same phone number always gets the same 28-character uid.
        String uid = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
        FirebaseUser user = new FirebaseUser(uid, phone, app);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The ID token of the signed-in user; fails once that user signed out. */
    synchronized Task<GetTokenResult> getAccessToken(FirebaseUser user) {
        if (user == null || user != currentUser) {
            return Tasks.forException(new FirebaseAuthException(
                    "ERROR_USER_TOKEN_EXPIRED", "The user is no longer signed in."));
        }
        return Tasks.forResult(new GetTokenResult("firebase-standin-" + user.uid + "-" + user.phoneNumber));
    }
}
