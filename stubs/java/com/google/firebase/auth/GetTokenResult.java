// Stand-in for firebase-auth's GetTokenResult, because firebase-auth is not served here.
package com.google.firebase.auth;

/** The ID token of a signed-in user, as FirebaseAuth.f(user) hands it out. */
public class GetTokenResult {
    public final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }
}
