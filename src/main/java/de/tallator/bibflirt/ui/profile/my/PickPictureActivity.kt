/*
 * Hosts a picture-type fragment and passes Facebook login results back to it. onCreate reuses the
 * fragment tagged "pickPictureType" or adds a new one, then registers a login callback on the
 * shared LoginManager through this activity's callback manager. Activity results go to that
 * callback manager, which calls the callback. On success the token is stored and, if the fragment
 * is active, its progress view is hidden and Facebook photos are loaded.
 */
package de.tallator.bibflirt.ui.profile.my

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.commit
import app.core.ToastFactory
import app.core.isActiveFragment
import app.facebookpicture.PickPictureTypeFragment
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import de.tallator.bibflirt.R
import app.base.BaseActivity
import com.facebook.FacebookCallback

/**
 * An activity that hosts a picture picker and completes a Facebook login for it.
 */
class PickPictureActivity : BaseActivity() {
     /**
      * Set in onCreate before the login callback is registered, so the callback can always read
      * it.
      */
     lateinit var pictureFragment: PickPictureTypeFragment
    val callbackManager: CallbackManagerImpl = CallbackManagerImpl()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing results on is what lets a login started through LoginManager reach the callback
        // from onCreate; without it none of onSuccess, onError or onCancel runs.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_no_app_bar)
        // Looking up the tag first keeps a fragment restored after recreation instead of adding a
        // second one to R.id.root.
        pictureFragment = supportFragmentManager.findFragmentByTag("pickPictureType") as? PickPictureTypeFragment
            ?: PickPictureTypeFragment().also { supportFragmentManager.commit { add(R.id.root, it, "pickPictureType") } }
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onError(e: FacebookException) = ToastFactory.makeToast(0, e.message).show()
            override fun onSuccess(result: LoginResult) {
                AccessToken.setCurrentAccessToken(result.accessToken)
                // The callback may fire while the fragment is not active, so its binding is only
                // touched after this check.
                if (isActiveFragment(pictureFragment)) {
                    pictureFragment.binding.initialProgress.visibility = View.GONE
                    pictureFragment.loadFacebookPhotos()
                }
            }

            override fun onCancel() = ToastFactory.makeToast(0, "Request canceled").show()
        })
    }
}
