/*
 * Calls the fragment's loadFacebookPhotos whether the token refresh succeeds or fails, so the
 * fragment decides what to show from whatever current token then exists.
 */
package app.facebookpicture

import com.facebook.AccessToken

class AccessTokenRefreshListener(private val fragment: PickPictureTypeFragment) :
    AccessToken.AccessTokenRefreshCallback {
    override fun OnTokenRefreshed(accessToken: AccessToken?) {
        fragment.loadFacebookPhotos()
    }

    override fun OnTokenRefreshFailed(exception: com.facebook.FacebookException?) {
        fragment.loadFacebookPhotos()
    }
}
