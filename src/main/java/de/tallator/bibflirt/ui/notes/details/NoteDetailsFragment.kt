/*
 * Shows one note fetched by its publication id. onViewCreated wires the header, reply, spam and
 * map buttons, reads the id and screen size, then calls loadFlirt, which fetches the publication
 * behind a loading dialog. On success populateNote fills the location title, quoted message, time,
 * type label and like handlers, and VotesLoader runs in a second coroutine. On an error response
 * or exception showDeleted swaps in the empty view. Like state lives on item's zenreNix (voted,
 * like_count, votes) and is drawn by refreshLikes through one shared ConstraintSet; EventBus
 * delivers LikeChanged between onStart and onStop.
 */
package de.tallator.bibflirt.ui.notes.details

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import app.base.BaseFragment as BaseFlirtFragment

import coil.load

import com.evernote.android.state.State
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import app.event.LikeChangeEvent as LikeChanged
import theme.resolveThemeColor as getThemeColor

import coroutines.backgroundContext
import app.async.ExceptionHandlers.ignoringHandler

import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.DialogLoadingBinding
import de.tallator.bibflirt.databinding.FragmentNoteDetailsBinding
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.ModelLikesPost
import de.tallator.bibflirt.network.MyRetrofit

import de.tallator.bibflirt.utils.viewBinding

import app.core.AppContextHolder
import app.core.PriceFormatter
import app.core.DebouncedClickListener2 as SafeClickListener
import app.core.dismissSafely
import app.core.TimeFormatter
import app.core.makeToast
import app.core.BaseUrlProvider.parseUrl as profilePictureUrl
import app.core.viewLifecycleScope

import kotlinx.coroutines.launch

import api.Locations as AppLocationManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import okhttp3.internal.EMPTY_REQUEST
import org.greenrobot.eventbus.EventBus

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.ui.hyper.DrawableSpan as CenteredImageSpan

import timber.log.Timber
import notedetails.OpenMapListener
import notedetails.ReplyClickListener
import notedetails.SpamMenuListener
import notedetails.VoteUpClickListener
import notedetails.VotesLoader

class NoteDetailsFragment : BaseFlirtFragment(R.layout.fragment_note_details) {
    internal val binding by viewBinding(FragmentNoteDetailsBinding::bind)
    /**
     * Resolved once on first access, which needs the fragment attached because context!! throws
     * otherwise.
     */
    private val spottedPinkColor by lazy {
        ContextCompat.getColor(context!!, R.color.spotted_pink)
    }
    /**
     * Avatar slots in display order; refreshLikes fills them by index from the vote list, so
     * likeIvMe, the fourth slot, only gets a vote's picture when there are at least four non-null
     * votes.
     */
    private val likeImageViews by lazy { arrayOf(binding.note.likeIv0, binding.note.likeIv1, binding.note.likeIv2, binding.note.likeIvMe) }
    /**
     * Cloned from the note root on first read and then reused: refreshLikes and applyLike both
     * mutate and re-apply this same instance, so a visibility set in one refresh stays until a
     * later one overwrites it.
     */
    private val constraintSet by lazy {
        ConstraintSet().apply {
            clone(binding.note.root)
        }
    }
    /**
     * Assigned in onViewCreated after the listeners are set; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: NoteDetailsActivity
    /** The host screen (notedetails' handlers). */
    internal val noteDetailsActivity get() = activity
    /**
     * While true, the header tap does not finish the screen, and the avatar likes and the unlike
     * on the count text are ignored.
     */
    internal var isDirty = false
    /** A dialog of this screen is open (notedetails' dismiss actions): the same flag as isDirty. */
    internal var dialogShowing by ::isDirty
    var isRestored = false

    @State
    var publicationId: Long = 0

    @State
    var mapWidth: Int = 0

    /**
     * Derived in onViewCreated as three quarters of mapWidth, for example 1080 px wide gives 810
     * px.
     */
    @State
    var mapHeight: Int = 0

    @State
    var screenHeight = 0

    /**
     * Taken from the host activity in onViewCreated; populateNote reads its picture path for
     * likeIvMe.
     */
    lateinit var profile: ModelProfile

    /**
     * Null until loadFlirt succeeds; every like method force-unwraps it and its zenreNix, so they
     * must not run before the fetch completes.
     */
    var item: ModelHyperItemBase? = null

    var hasVoted = false

    var quoteDrawable: Drawable? = null

    /**
     * Snapshot taken on each loadFlirt call; when it is null, populateNote treats the note as far
     * away.
     */
    var userLocation: Location? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user's own profile comes from the host screen (for the own avatar in the likes row).
        profile = (requireActivity() as NoteDetailsActivity).profile
        // Tapping the header closes the host screen unless a dialog is marked open.
        binding.note.header.root.setOnClickListener(SafeClickListener { if (!isDirty) activity.finish() })
        binding.note.actionBtn.setOnClickListener(SafeClickListener(ReplyClickListener(this)))
        binding.note.header.moreBtn.setOnClickListener(SafeClickListener(SpamMenuListener(this)))
        binding.note.header.mapIv.setOnClickListener(SafeClickListener(OpenMapListener(this)))

        // Throws if the fragment was created without arguments.
        publicationId = arguments!!.getLong("public_id")
        activity = getActivity()!! as NoteDetailsActivity

        mapWidth = PriceFormatter.getScreenWidth()
        mapHeight = mapWidth * 3 / 4
        screenHeight = PriceFormatter.getScreenHeight()


        loadFlirt(publicationId)
    }

    /**
     * Runs on the main thread only while registered; when the event's uri matches this note it
     * sets voted to 0 and lowers like_count by one, for example 5 becomes 4, then redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeChanged(event: LikeChanged) {
        val zenreNix = item!!.zenreNix!!
        if (event.uri == zenreNix.uri) {
            zenreNix.voted = 0
            zenreNix.like_count--
            refreshLikes()

        }
    }

    fun loadFlirt(publicationId: Long) {
        // The content stays hidden until the request finishes, so no stale note shows while
        // loading.
        binding.scrollView.visibility = View.GONE
        binding.emptyViewTitle.setText(R.string.stream_empty_state_title)
        userLocation = AppLocationManager.lastLocation
        viewLifecycleScope.launch(ignoringHandler) {
            val context2: Context = context!!
            val inflater2 = context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogBinding = DialogLoadingBinding.inflate(inflater2)
            val message = context2.getText(R.string.misc_loading)
            with(dialogBinding) {
                messageText.visibility = View.VISIBLE
                messageText.text = message
            }

            // Not cancelable, so the user cannot close it; the finally block dismisses it on every
            // outcome.
            val dialog = MaterialAlertDialogBuilder(context2, R.style.MaterialAlertDialog)
                .setView(dialogBinding.root)
                .setCancelable(false)
                .show()
            try {
                val response = MyRetrofit.getApi().getPublication(publicationId)
                if (response.isSuccessful) {
                    // The body is cast directly, so a null or differently typed body throws here
                    // and lands in the catch, which shows the deleted state.
                    item = response.body() as ModelHyperItemBase

                    binding.note.root.visibility = View.VISIBLE
                    populateNote()

                    val id = item!!.zenreNix!!.id
                    // Votes load in their own coroutine, so the dialog closes without waiting for
                    // them.
                    viewLifecycleScope.launch(ignoringHandler) { VotesLoader(id, this@NoteDetailsFragment).load() }
                } else {
                    // Any non-success HTTP response is shown as a deleted note.
                    showDeleted()
                    makeToast(0, AppContextHolder.application.resources.getText(R.string.detailflirt_deleted)).show()
                }
            } catch (e: Exception) {
                showDeleted()
                Timber.e(e)
            } finally {
                dismissSafely(dialog)
            }
        }
    }

    private fun showDeleted() {
        binding.scrollView.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyViewTitle.setText(R.string.detailflirt_deleted)
    }

    /**
     * Requires item and its zenreNix to be set, so it is called only after a successful fetch.
     */
    private fun populateNote() {
        val zenreNix = item!!.zenreNix!!

        // An avatar tap likes only when the note is not the user's own, no dialog is open and no
        // vote is held yet.
        likeImageViews.forEach { it.setOnClickListener(SafeClickListener { if (!zenreNix.is_own && !isDirty && zenreNix.voted==0) applyLike() }) }
        binding.note.likesTv.setOnClickListener(SafeClickListener{  if (!isDirty) removeLike() })

        profile.profilepicturepath?.let { path ->
            binding.note.likeIvMe.load(profilePictureUrl(path))
        }

        // One tinted drawable instance is shared by the quote span and testImage.
        quoteDrawable = AppCompatResources.getDrawable(context!!, R.drawable.love_note_quotes)!!
        quoteDrawable!!.setTint(ContextCompat.getColor(context!!, R.color.neutral_50))
        binding.root.setBackgroundColor(ContextCompat.getColor(context!!, R.color.neutral_70))
        binding.scrollView.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE

        //location title
        if (zenreNix.type == "generalgps") {
            // The default of 100000 m sends a missing user location into the city branch.
            var diff = 100000
            if (userLocation != null) {
                val results = FloatArray(1)
                // Writes the distance in metres between the note and the user into results[0].
                Location.distanceBetween(item!!.location!!.latitude, item!!.location!!.longitude, userLocation!!.latitude, userLocation!!.longitude, results)
                diff = results[0].toInt()
            }
            binding.note.header.title.setTextColor(ContextCompat.getColor(context!!, R.color.black_74))
            // For example 1500 m shows the closer text, 5000 m the close-to-you text and 12000 m
            // the city name.
            if (diff < 2000) {
                binding.note.header.title.setText(R.string.compose_friends_location_default_closer)
            } else if (diff < 10000) {
                binding.note.header.title.setText(R.string.zenrenix_closetoyou)
            } else {
                binding.note.header.title.text = item!!.location!!.city
            }
        } else {
            binding.note.header.title.text = item!!.location!!.title
            binding.note.header.title.setTextColor(ContextCompat.getColor(context!!, R.color.spotted_light_blue))
        }

        binding.note.note.run {
            val text2 = zenreNix.message!!
            // quote icon - multiple spaces to create enough space to accommodate icon
            var prefix: String
            val sex = zenreNix.sex
            if (Sex.male == sex) {
                // The prefix starts with two narrow no-break spaces; index 0 becomes the quote
                // image and the pronoun begins at index 2.
                prefix = "\u202F\u202F" + this@NoteDetailsFragment.context!!.resources.getString(R.string.fragment_flirts_flirt_he) + " "
            } else {
                prefix = "\u202F\u202F" + this@NoteDetailsFragment.context!!.resources.getString(R.string.fragment_flirts_flirt_she) + " "
            }

            val fullText = prefix + text2
            val content = SpannableString(fullText)

            content.setSpan(CenteredImageSpan(quoteDrawable!!), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Colour and bold cover index 2 up to but not including the trailing space, which is
            // exactly the pronoun; a three-letter pronoun gives a prefix length of 6 and a span of
            // 2 to 5.
            content.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@NoteDetailsFragment.context!!, R.color.neutral_50)), 2, prefix.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(StyleSpan(Typeface.BOLD), 2, prefix.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = content
        }

        binding.note.testImage.setImageDrawable(quoteDrawable)

        if (zenreNix.is_own) binding.note.actionBtn.visibility = View.INVISIBLE

        binding.note.header.mapIv.load(R.drawable.header_map) {
            placeholder(R.color.neutral_80)
        }

        // The note's instant is formatted with distance off.
        binding.note.header.time.text = TimeFormatter.formatLastSeenWithDistance(item!!.instant, false, 0)

        binding.note.header.moreBtn.setColorFilter(ContextCompat.getColor(context!!, R.color.black_54))
        if (zenreNix.is_own) {
            binding.note.actionBtn.visibility = View.INVISIBLE
        }
        refreshLikes()

        //display the type label depending on the type of the note
        if (zenreNix.type != null && (zenreNix.type == "general" || zenreNix.type == "generalgps")) {
            binding.note.noteType.setText(R.string.zenrenix_general)
            binding.note.noteType.setTextColor(ContextCompat.getColor(context!!, R.color.spotted_green_50))
        } else {
            binding.note.noteType.setText(R.string.zenrenix_personal)
            binding.note.noteType.setTextColor(ContextCompat.getColor(context!!, R.color.spotted_pink))
        }


        binding.note.likeBtn.setOnClickListener(SafeClickListener(VoteUpClickListener(this)))
    }

    private fun applyLike() {
        val zenreNix = item!!.zenreNix!!
        // The local vote state changes before the request is sent, so the like shows at once.
        hasVoted = true
        zenreNix.voted = 1
        zenreNix.like_count++
        val transition = AutoTransition()
        transition.ordering = TransitionSet.ORDERING_TOGETHER
        transition.duration = 600
        // beginDelayedTransition must come before applyTo so the constraint change animates over
        // 600 ms.
        TransitionManager.beginDelayedTransition(binding.note.root, transition)
        constraintSet.applyTo(binding.note.root)

        // likeBtn's scale rises by 10 (from 1 to 11) and it fades out over 600 ms; refreshLikes
        // runs now and again when the animation ends.
        binding.note.likeBtn.animate()
                .scaleXBy(10f)
                .scaleYBy(10f)
                .setInterpolator(FastOutSlowInInterpolator())
                .alpha(0f)
                .setDuration(600)
                .withEndAction {
                    refreshLikes()
                }
        refreshLikes()

        //Insert votes in Publication
        viewLifecycleScope.launch(backgroundContext) {
            // Posts the vote for the note's uri with an empty body on backgroundContext.
            MyRetrofit.getApi().postVoteLike(zenreNix.uri, EMPTY_REQUEST)
        }
    }

    private fun removeLike() {
        val zenreNix = item!!.zenreNix!!
        // Only undoes a vote held locally; no request is sent here.
        if (zenreNix.voted == 0) return
        zenreNix.voted = 0
        zenreNix.like_count--
        refreshLikes()
    }

    internal fun refreshLikes() {
        val zenreNix = item!!.zenreNix!!
        // Every slot starts hidden, so slots beyond the current vote count stay hidden.
        likeImageViews.forEach { constraintSet.setVisibility(it.id, View.GONE) }
        // like_count is passed both as the plural quantity and as the format argument.
        binding.note.likesTv.text = context!!.resources.getQuantityString(R.plurals.note_likes_count2, zenreNix.like_count, zenreNix.like_count)

        // The row hides only when the count and voted are both zero; a count of 0 with voted 1
        // still shows it.
        if (zenreNix.like_count+zenreNix.voted==0) {
            constraintSet.setVisibility(R.id.space, View.GONE)
            constraintSet.setVisibility(R.id.likesTv, View.GONE)
        } else {
            constraintSet.setVisibility(R.id.space, View.VISIBLE)
            constraintSet.setVisibility(R.id.likesTv, View.VISIBLE)

            // Each non-null vote fills the next avatar slot in order, as many as there are slots.
            // The four slots end with likeIvMe.
            zenreNix.votes.asSequence().filterNotNull().take(likeImageViews.size).forEachIndexed { index, element ->
                constraintSet.setVisibility(likeImageViews[index].id, View.VISIBLE)
                likeImageViews[index].load(profilePictureUrl(element.profile_picture))
            }
        }

        // do we vote on this flirt?
        if (zenreNix.voted == 1) {
            binding.note.likesTv.setTextColor(ContextCompat.getColor(context!!, R.color.spotted_pink))
            // When voted, likeIv2 is hidden and likeIvMe forced visible, so the own avatar
            // replaces the third slot.
            constraintSet.setVisibility(R.id.likeBtn, View.GONE)
            constraintSet.setVisibility(R.id.likeIv2, View.GONE)
            constraintSet.setVisibility(R.id.likeIvMe, View.VISIBLE)

        } else {
            val colorOnSurface = getThemeColor(context!!, R.attr.colorOnSurface, Color.TRANSPARENT)
            // Throws when the theme attribute cannot be resolved, which shows up here as the
            // transparent fallback.
            if (colorOnSurface == Color.TRANSPARENT) throw IllegalStateException("colorOnSurface could not be loaded")
            binding.note.likesTv.setTextColor(colorOnSurface)
            constraintSet.setVisibility(R.id.likeBtn, View.VISIBLE)
            constraintSet.setVisibility(R.id.likeIvMe, View.GONE)

            // Undoes the scale and fade left by applyLike's animation.
            binding.note.likeBtn.alpha = 1f
            binding.note.likeBtn.scaleX = 1f
            binding.note.likeBtn.scaleY = 1f
        }
        // None of the visibility changes above take effect until this call.
        constraintSet.applyTo(binding.note.root)
    }

    override fun onStart() {
        super.onStart()
        // Registration spans onStart to onStop, so like events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    companion object {
        /** Likes the note (notedetails' like handlers). */
        fun applyLike(fragment: NoteDetailsFragment) = fragment.applyLike()
    }
}
