/*
 * Both outcomes of a token refresh, success or failure, call fetchFacebookPictures. That method
 * checks the current token and its permissions itself.
 */
package photopicker

import com.facebook.AccessToken
import com.facebook.FacebookException

class AccessTokenCallback(val fragment: PickPictureTypeFragment) : AccessToken.AccessTokenRefreshCallback {

    override fun OnTokenRefreshFailure(exception: FacebookException?) {
        fragment.fetchFacebookPictures()
    }

    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        fragment.fetchFacebookPictures()
    }
}
