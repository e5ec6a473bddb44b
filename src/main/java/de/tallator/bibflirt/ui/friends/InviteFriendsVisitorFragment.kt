/*
 * Builds a dialog-style invite screen: its layout is inflated into the card of an IAB dialog
 * binding, bound view by view, and filled with strings, one of which holds an invite link carrying
 * the profile id. Debounced click handlers on the coin, share button and action button each
 * receive this fragment. Sharing sends the prepared text through a system chooser started for a
 * result, and any result that comes back finishes the host activity. profile must be assigned
 * before onCreateView runs, and shareOtherUrl is saved and restored by the companion $$StateSaver.
 */
package de.tallator.bibflirt.ui.friends

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import app.core.showToast
import androidx.viewbinding.ViewBindings
import com.evernote.android.state.State
import app.core.PriceFormatter
import app.core.DebouncedClickListener
import app.binding.IabDialogBinding
import databinding.InviteFriendsBinding
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile
import invitefriends.BoostClickHandler
import invitefriends.CoinClickHandler
import invitefriends.ShareClickHandler
import share.ShareFragmentBase
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class InviteFriendsVisitorFragment : ShareFragmentBase() {
    private lateinit var binding: InviteFriendsBinding

    var counter = 0
    var lastTime = 0L

    lateinit var profile: ModelProfile

    /**
     * Implementers need only onShareCompleted; the default onCompleted drops the medium and
     * forwards to it.
     */
    interface SharedClickListener {
        fun onShareCompleted()
        fun onCompleted(medium: String) = onShareCompleted()
    }

    lateinit var sharedClickedListener: SharedClickListener

    /**
     * Filled in onCreateView and read by launchShareChooser as the shared text; it stays null
     * until the view has been created.
     */
    @State var shareOtherUrl: String? = null

    /**
     * Every result finishes the host activity, whatever the request or result code, so returning
     * from the share chooser closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity!!.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dialog = IabDialogBinding.inflate(inflater, container)
        // attachToRoot is false, so the inflated layout itself is returned, and the next line adds
        // it to the card.
        val view = inflater.inflate(R.layout.fragment_invite_friends_visitor, dialog.card as ViewGroup, false)
        (dialog.card as ViewGroup).addView(view)

        // Binding the layout fails on the first required view that is missing
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val actionButton = ViewBindings.findChildViewById<Button>(view, R.id.actionButton) ?: missingView(R.id.actionButton)
        val coin = ViewBindings.findChildViewById<ImageView>(view, R.id.coin) ?: missingView(R.id.coin)
        val progress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progress) ?: missingView(R.id.progress)
        val shareBtn = ViewBindings.findChildViewById<Button>(view, R.id.shareBtn) ?: missingView(R.id.shareBtn)
        val subtitle = ViewBindings.findChildViewById<TextView>(view, R.id.subtitle) ?: missingView(R.id.subtitle)
        // The title is only checked for presence, because InviteFriendsBinding takes no title
        // view.
        ViewBindings.findChildViewById<TextView>(view, R.id.title) ?: missingView(R.id.title)
        // The cast throws ClassCastException if the layout's root is not a ScrollView.
        binding = InviteFriendsBinding(view as ScrollView, actionButton, coin, progress, shareBtn, subtitle)

        // A transparent window background leaves only the dialog card drawn over what lies behind
        // the window.
        activity!!.window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
        }

        binding.subtitle.text = context!!.resources.getString(R.string.activity_invite_visitor_friends_text, '5')

        // For a profile with id 42, the link ends in /invite?by=42, and without an id the by
        // parameter is left out.
        val shareHost = SHARE_LINK.newBuilder().also {
            it.addPathSegments("invite")

            if (profile.hasId()) it.addQueryParameter("by", profile.id.toString())
        }.build()

        // The link becomes the format argument of the share-content string, and the result is the
        // text the chooser later sends.
        shareOtherUrl = PriceFormatter.instance.getAppString(R.string.activity_invite_friends_share_content, shareHost.toString())

        // Initial state: the progress bar is hidden and the share button is shown.
        binding.progress.visibility = View.GONE
        binding.actionButton.text = PriceFormatter.instance.getAppString(R.string.activity_invite_visitor_boost_btn)
        binding.shareBtn.text = PriceFormatter.instance.getAppString(R.string.fragment_invite_share_spotted)
        binding.shareBtn.visibility = View.VISIBLE

        // Each handler gets this fragment as its only argument, wrapped in a
        // DebouncedClickListener.
        binding.coin.setOnClickListener(DebouncedClickListener(CoinClickHandler(this)))

        binding.shareBtn.setOnClickListener(DebouncedClickListener(ShareClickHandler(this)))

        binding.actionButton.setOnClickListener(DebouncedClickListener(BoostClickHandler(this)))

        return dialog.root
    }

    /**
     * Instance shortcut that calls launchShareChooser with this fragment.
     */
    fun share() = launchShareChooser(this)

    companion object {
        // Parsed once with the companion; toHttpUrl throws IllegalArgumentException on a malformed
        // URL.
        val SHARE_LINK: HttpUrl = "http://app.example".toHttpUrl()


        fun launchShareChooser(fragment: InviteFriendsVisitorFragment) {
            // A plain-text ACTION_SEND intent, wrapped in a chooser titled with the subject
            // string, so the user picks the target app each time.
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, fragment.shareOtherUrl)
            }
            try {
                // Started for a result so that onActivityResult runs on return and finishes the
                // activity.
                fragment.startActivityForResult(
                    Intent.createChooser(
                        sendIntent,
                        PriceFormatter.instance.getAppString(R.string.activity_share_sharedialog_subject)
                    ), 5843
                )
            } catch (e: ActivityNotFoundException) {
                // With no activity to handle the chooser, the exception is caught and the
                // sharing-failed string is shown as a toast instead of crashing.
                showToast(R.string.misc_error_sharing_failed)
            }
        }
    }
}
