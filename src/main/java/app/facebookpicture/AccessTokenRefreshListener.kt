package app.facebookpicture

import com.facebook.AccessToken

/**
 * Both callbacks reload photos and check the token's permissions again.
 */
class AccessTokenRefreshListener(private val fragment: PickPictureTypeFragment) :
    AccessToken.a_2 {
    override fun a() {
        fragment.loadFacebookPhotos()
    }

    override fun b() {
        fragment.loadFacebookPhotos()
    }
}
