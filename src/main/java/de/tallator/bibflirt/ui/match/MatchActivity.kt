/*
 * Shows a match screen with a pulsing heart, both people's pictures and texts built from the other
 * person's name, all read from intent extras that Launcher.start writes. The chat button opens
 * ChatActivity with the stored chat id, and the back button closes the screen. chatId carries the
 * @State annotation and keeps its value of 0 when the intent has no extras.
 */
package de.tallator.bibflirt.ui.match

import app.event.ImageLoaders
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationUtils
import app.base.BaseActivity
import de.tallator.bibflirt.databinding.ActivityMatchBinding
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener
import app.core.RateDialogLauncher
import com.evernote.android.state.State
import com.google.android.material.imageview.ShapeableImageView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.main.MainActivity
import coil.request.ImageRequest

class MatchActivity : BaseActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityMatchBinding.inflate(layoutInflater) }

    @State
    var chatId: Int = DEFAULT_VALUE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.heart.startAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_match_heart_pulse))
        this.intent.extras?.let {
            // Bundle.getInt returns 0 for a missing key, which matches DEFAULT_VALUE.
            chatId = it.getInt(Launcher.EXTRA_CHAT_ID)
            val myprofilePicPath = it.getString(Launcher.EXTRA_MATCH_PROFILE_PIC_PATH)
            val otherName = it.getString(Launcher.EXTRA_OTHER_NAME)

            // The other person's picture is requested even when the path is null, so the white
            // placeholder is shown at first.
            binding.pictureOther.loadByPath(myprofilePicPath, R.color.white)
            // The current user's picture is requested only when the profile has a path.
            profile.profilepicturepath?.let {
                binding.pictureMe.loadByPath(it, R.color.white)
            }
            binding.text.text = resources.getString(R.string.activity_match_found_person, otherName)
            binding.chatBtn.text = resources.getString(R.string.activity_match_chat_btn, otherName)
        }

        binding.chatBtn.setOnClickListener(DebouncedClickListener {
            val intent = Intent(this@MatchActivity, ChatActivity::class.java)
            // These keys are plain strings, not Launcher constants, because ChatActivity is the
            // screen that reads them.
            intent.putExtra("chat_id", chatId)
            intent.putExtra("is_current_user", false)
            startActivity(intent)
        })

        binding.backBtn.setOnClickListener(DebouncedClickListener {
            finish()
        })
    }

    // Loads the picture at the given path with a placeholder and a 300 ms crossfade
    private fun ShapeableImageView.loadByPath(path: String?, placeholder: Int) {
        val url = BaseUrlProvider.parseUrl(path)
        val imageLoader = ImageLoaders.get(context)
        val request = ImageRequest.Builder(context)
        request.data(url)
        request.target(this)
        request.placeholder(placeholder)
        request.crossfade(300)
        // enqueue returns at once, and the loader sets the image on this view when the request
        // finishes.
        imageLoader.enqueue(request.build())

    }

    /**
     * onCreate never reads EXTRA_MATCH_ID, although start always writes it.
     */
    object Launcher {
        const val EXTRA_MATCH_ID = "matchId"
        const val EXTRA_MATCH_PROFILE_PIC_PATH = "matchprofilePicPath"
        const val EXTRA_CHAT_ID = "chatid"
        const val EXTRA_OTHER_NAME = "otherName"
        fun start(
            activity: MainActivity,
            matchid: Int,
            matchprofilePicPath: String?,
            name: String,
            chatid: Int
        ) {
            // The rate dialog check runs before the intent is built.
            RateDialogLauncher.maybeShowRateDialog(3)
            val intent = Intent(activity, MatchActivity::class.java)
            intent.putExtra(EXTRA_MATCH_ID, matchid)
            intent.putExtra(EXTRA_MATCH_PROFILE_PIC_PATH, matchprofilePicPath)
            intent.putExtra(EXTRA_CHAT_ID, chatid)
            intent.putExtra(EXTRA_OTHER_NAME, name)
            activity.startActivity(intent)
        }
    }

    companion object {
        /**
         * Used as chatId's value until the extras overwrite it.
         */
        const val DEFAULT_VALUE = 0
    }
}
