/*
 * Stand-in for Facebook's login service (a sign-in service that can't be had here). The real SDK is
 * served and runs: LoginManager starts its FacebookActivity for a result, which would show
 * Facebook's login page. This class gives the answer that page would give: the SDK's own result
 * intent carrying a Facebook access token for the person, "fb-standin-<person>", which the backend
 * stand-in trusts for its Facebook grant.
 */
package stubs.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import java.util.Collections;
import java.util.Date;

public final class FacebookLogin {
    private FacebookLogin() {
    }

    /** The result intent for the login intent that LoginManager started, signing in {@code person}. */
    public static Intent answer(Intent loginIntent, String person) {
        Bundle extras = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY);
        LoginClient.Request request = extras.getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-standin-" + person, request.getApplicationId(), person,
                request.getPermissions(), Collections.<String>emptySet(), Collections.<String>emptySet(),
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        Intent data = new Intent();
        data.putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        return data;
    }
}
