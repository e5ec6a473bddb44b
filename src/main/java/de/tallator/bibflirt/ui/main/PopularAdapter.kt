/*
 * Binds note items into rows of the cell_note layout for a RecyclerView. Each row shows a location
 * header, the note text with a gender prefix, a like count with voter avatars, a note type label
 * and reply and like buttons. onBindViewHolder stores the item in the holder and sets click
 * listeners that read holder.note when clicked, so each listener acts on the note most recently
 * bound to that row. The holder keeps per-row state: the note, a dialog guard and two
 * ConstraintSets that are swapped by the voted flag. voteUp changes the UI first and then posts
 * the vote, and revertVote undoes the change if the post fails. Each holder also listens for
 * like-change events, which clear the vote and rebind the row.
 */
package de.tallator.bibflirt.ui.main

import android.graphics.Typeface
import android.location.Location
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.ActivityEvent

import de.tallator.bibflirt.R
import app.event.LikeChangeEvent as LikeChangedEvent
import api.Locations
import app.core.BaseUrlProvider
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity
import app.ui.hyper.DrawableSpan
import de.tallator.bibflirt.utils.TimeUtils
import android.content.Intent

import okhttp3.internal.EMPTY_REQUEST

import common.ui.view.extensions.registerOnEventBusWhileAttached
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.core.KoinComponent
import org.koin.core.inject

import timber.log.Timber

/**
 * KoinComponent lets the injected profile and config be resolved by delegate. items is a var, and
 * it is read on every getItemCount, getItemId and bind.
 */
class PopularAdapter(
    val activity: FragmentActivity,
    var items: List<ModelHyperItemBase>,
    val streamCommunicator: StreamFragmentHeadless.StreamCommunicator
) : RecyclerView.Adapter<PopularAdapter.ViewHolder>(), KoinComponent {

    /**
     * Shared by all rows. While it is false, each action click recomputes it from the profile.
     * Once it is true, the check is skipped for the rest of the adapter's life.
     */
    var hasProfilePicture = false

    private val imageLoader = com.bumptech.glide.Glide.with(activity)

    private val profile: ModelProfile by inject()
    private val config: ModelConfig by inject()
    /**
     * The last location is read once, on first access, and that value is kept for every later
     * bind.
     */
    private val lastLocation by lazy { Locations.getLastLocation() }

    private val colorGreen by lazy { ContextCompat.getColor(activity, R.color.spotted_green_500) }
    private val colorPink by lazy { ContextCompat.getColor(activity, R.color.spotted_pink) }
    private val colorDarkGrey by lazy { ContextCompat.getColor(activity, R.color.grey_700) }
    private val colorBlack54 by lazy { ContextCompat.getColor(activity, R.color.black_54_percent) }
    private val quotes by lazy {
        ContextCompat.getDrawable(activity, R.drawable.love_note_quotes)!!.apply {
            setTint(colorDarkGrey)
        }
    }
    private val friendsText by lazy { activity.getString(R.string.zenrenix_general) }
    private val flirtText by lazy { activity.getString(R.string.zenrenix_personal) }
    private val chatSpeedText by lazy { activity.getString(R.string.hyper_local_flirt_chat_speed) }
    /**
     * The layout is two U+202F narrow spaces, then the string, then a plain space. bindNoteText
     * depends on this layout: index 0 becomes the quotes image and the word starts at index 2.
     * sheText has the same layout.
     */
    private val heText by lazy { "\u202F\u202F${activity.getString(R.string.fragment_flirts_flirt_he)} " }
    private val sheText by lazy { "\u202F\u202F${activity.getString(R.string.fragment_flirts_flirt_she)} " }

    /**
     * A single-element array that Location.distanceBetween writes the distance into, in meters. It
     * is reused for every bind.
     */
    private val distanceResults = FloatArray(1)

    override fun getItemCount() = items.size

    /**
     * The id is derived from the item's uri hash. If reading the item throws, for example when the
     * position is out of range, the error is logged and the position is used as the id instead.
     */
    override fun getItemId(position: Int): Long {
        try {
            return items[position].uri.hashCode().toLong()
        } catch (e: Exception) {
            Timber.e(e)
        }
        return position.toLong()
    }

    /**
     * Every view state is reset on each bind. This includes visibility, colors, constraints and
     * like button alpha and scale, because holders are recycled between notes.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = items[position]

        val v = holder.itemView
        holder.item = item

        // For a generalgps note with a known last location, the city is shown in grey. Any other
        // located note shows the location title in light blue.
        item.location?.let { location ->
            val last = lastLocation
            if (last != null && holder.item.zenreNix?.type == "generalgps") {
                Location.distanceBetween(
                    last.latitude, last.longitude,
                    location.latitude, location.longitude, distanceResults
                )
                v.findViewById<TextView>(R.id.cityTv).setTextColor(ContextCompat.getColor(activity, R.color.black_54_percent))
                v.findViewById<TextView>(R.id.cityTv).text = location.city
            } else {
                v.findViewById<TextView>(R.id.cityTv).text = location.title
                v.findViewById<TextView>(R.id.cityTv).setTextColor(ContextCompat.getColor(activity, R.color.spotted_blue_light))
            }

            v.findViewById<TextView>(R.id.timeTv).text =
                TimeUtils.formatNearbyTime(v.resources, holder.item.timestamp, false, 0)

            imageLoader
                .load(R.drawable.header_map)
                .placeholder(R.color.grey_300)
                .into(v.findViewById<ImageView>(R.id.mapIv))
        }

        // The popup's item listener returns true for every item, so each selection is consumed
        // without a further action.
        v.findViewById<View>(R.id.moreBtn).setOnClickListener {
            val popup = PopupMenu(v.context, v.findViewById(R.id.moreBtn))
            popup.menuInflater.inflate(R.menu.popup_notes, popup.menu)
            popup.setOnMenuItemClickListener { true }
            popup.show()
        }

        v.findViewById<View>(R.id.header).setOnClickListener { streamCommunicator.onHeaderClicked(v.findViewById(R.id.header), holder.item, v.findViewById(R.id.mapIv)) }

        v.findViewById<View>(R.id.actionBtn).setOnClickListener click@{
            // answering requires an uploaded profile picture
            if (!hasProfilePicture) {
                val profilepicturepath = profile.profilepicturepath
                // An empty path, or the default placeholder path, counts as no profile picture.
                hasProfilePicture = !TextUtils.isEmpty(profilepicturepath) &&
                        profilepicturepath != "../images/profilepic.jpg"
                // The dialog is shown at most once at a time per row. Its dismiss callback clears
                // dialogShown so it can be shown again.
                if (!hasProfilePicture && !holder.dialogShown) {
                    holder.dialogShown = true
                    GeneralDialogFragment.Builder(activity).apply {
                        textRes = R.string.replylovenote_upload_profilepicture
                        iconRes = R.drawable.ic_warning_32dp
                        iconBackgroundRes = R.color.warning_red
                        cancelable = true
                        positiveTextRes = R.string.activity_dejavu_wink_picture_upload_now
                        onDismissCallback = { holder.dialogShown = false }
                        onPositiveCallback = { activity.startActivity(Intent(activity, ProfileActivity::class.java)) }
                    }.build().show(activity.supportFragmentManager, v.javaClass.simpleName)
                    return@click
                }
                // When the dialog is already open for this row, further clicks are ignored.
                if (holder.dialogShown) return@click
            }

            // A nonzero chat_id opens the existing chat directly. Otherwise the chat is requested
            // from the API, and a null body or chat is treated as 0, which opens nothing.
            if (holder.note.chat_id != 0) {
                val chatId = holder.note.chat_id
                if (!activity.isFinishing) {
                    ChatActivity.ChatStarter.startChat(activity, chatId)
                }
            } else {
                val id = holder.item.id
                streamCommunicator.onRequestStarted()
                // onRequestFinished always balances onRequestStarted, even on error or cancelling.
                activity.lifecycleScope.launch {
                    try {
                        val chatId = MyRetrofit.api.getLantaRia(id).body()?.chat ?: 0
                        if (chatId != 0 && !activity.isFinishing) {
                            ChatActivity.ChatStarter.startChat(activity, chatId)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    } finally {
                        streamCommunicator.onRequestFinished()
                    }
                }
            }
        }

        // The first like ever made asks for confirmation. The preference is written only when the
        // positive button is pressed, so after that, likes go straight to voteUp.
        v.findViewById<View>(R.id.likeBtn).setOnClickListener {
            Timber.d("voteUpIv 1")
            // Only a note the user has not liked yet can be voted on.
            if (holder.note.voted != 1) {
                Timber.d("voteUpIv 2")
                val preferences = Prefs.getUserPrefs()
                if (preferences.getBoolean("already_liked_note", false)) {
                    holder.voteUp()
                } else if (!holder.dialogShown) {
                    holder.dialogShown = true
                    GeneralDialogFragment.Builder(activity).apply {
                        textRes = R.string.dialog_first_like_text
                        iconRes = R.drawable.ic_like_heart_white_32dp
                        iconColorFilterRes = R.color.white
                        iconBackgroundRes = R.color.colorPrimary_500
                        cancelable = true
                        positiveTextRes = R.string.dialog_first_upvote_positive_msg
                        onDismissCallback = { holder.dialogShown = false }
                        onPositiveCallback = {
                            holder.voteUp()
                            preferences.edit {
                                putBoolean("already_liked_note", true)
                            }
                        }
                    }.build().show(activity.supportFragmentManager, v.javaClass.simpleName)
                }
            }
        }
        // All four avatar views, including the user's own likeIvMe, open the likes detail with the
        // note's uri, id, voter list and own-vote flag.
        holder.likeViews.asList().forEach { l ->
            l.setOnClickListener {
                LikesDetailsActivity.Launcher.startActivity(
                    activity,
                    holder.note.uri, holder.note.id, holder.note.votes, holder.note.voted == 1, true
                )
            }
        }
        v.findViewById<View>(R.id.likesTv).setOnClickListener {
            LikesDetailsActivity.Launcher.startActivity(
                activity,
                holder.note.uri, holder.note.id, holder.note.votes, holder.note.voted == 1, true
            )
        }

        // This is assigned after the listeners are set. That is fine because the listeners read
        // holder.note only when clicked. The !! throws if an item has no zenreNix.
        holder.note = holder.item.zenreNix!!
        Timber.d("likes ${holder.note.uri} ${holder.note.likes} ${holder.note.votes.size}")

        // The count shown adds the user's own vote (voted is 0 or 1) to likes. For example, likes
        // 4 and voted 1 gives 5. When likes is 0 the text and voter avatars are cleared.
        if (holder.note.likes != 0) {
            v.findViewById<TextView>(R.id.likesTv).text = activity.resources.getQuantityString(
                R.plurals.note_likes_count2,
                (holder.note.likes + holder.note.voted),
                (holder.note.likes + holder.note.voted)
            )

            // Up to three voter avatars are loaded into likeIv0 to likeIv2 by index. With two
            // votes, likeIv0 and likeIv1 are loaded and likeIv2 keeps whatever image it had
            // before.
            holder.note.votes.asSequence().take(3).forEachIndexed { index, vote ->
                imageLoader.load(BaseUrlProvider.parseUrl(vote.profile_picture)).into(
                    holder.likeViews[index]
                )
            }
        } else {
            v.findViewById<TextView>(R.id.likesTv).text = ""
            // Only the three voter slots are cleared. likeIvMe keeps the user's own picture, which
            // was loaded once in the holder's init.
            holder.likeViews.take(3).forEach { imageLoader.clear(it) }
        }

        bindNoteText(holder.note.message!!, holder.note.sex, v.findViewById(R.id.noteTv))
        v.findViewById<ImageView>(R.id.testIv).setImageDrawable(quotes)

        // newlyMetTv and timeTv are mutually exclusive: a new note shows the badge instead of the
        // time.
        v.findViewById<View>(R.id.newlyMetTv).visibility = if (holder.note.isNew) View.VISIBLE else View.GONE

        v.findViewById<View>(R.id.timeTv).visibility = if (holder.note.isNew) View.GONE else View.VISIBLE

        // The view is hidden when fast_replies is false, so a recycled holder does not keep
        // showing it.
        if (holder.note.fast_replies) {
            v.findViewById<View>(R.id.replySpeedTv).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.replySpeedTv).text = chatSpeedText
        } else {
            v.findViewById<View>(R.id.replySpeedTv).visibility = View.GONE
        }

        // did i already upvote
        if (holder.note.voted == 1) {
            // An upvoted note uses the constraints cloned from cell_note_without_like. Any other
            // note returns to the constraints captured from cell_note when the holder was created.
            holder.noLikeConstraints.applyTo(holder.layout)

            v.findViewById<TextView>(R.id.likesTv).setTextColor(colorPink)

            v.findViewById<View>(R.id.likeBtn).visibility = View.GONE
            v.findViewById<View>(R.id.likeIv2).visibility = View.GONE
            v.findViewById<View>(R.id.likeIvMe).visibility = View.VISIBLE
        } else {
            holder.defaultConstraints.applyTo(holder.layout)
            v.findViewById<TextView>(R.id.likesTv).setTextColor(ContextCompat.getColor(v.context, R.color.grey_800))

            v.findViewById<View>(R.id.likeBtn).visibility = View.VISIBLE
            v.findViewById<View>(R.id.likeIv2).visibility = View.VISIBLE
            v.findViewById<View>(R.id.likeIvMe).visibility = View.GONE

            // Restores full opacity and scale, because voteUp's animation changes these on the
            // same view.
            v.findViewById<View>(R.id.likeBtn).alpha = 1f
            v.findViewById<View>(R.id.likeBtn).scaleX = 1f
            v.findViewById<View>(R.id.likeBtn).scaleY = 1f
        }

        // Only general and generalgps count as friends notes in green. Every other type, including
        // null, gets the pink flirt label.
        when (holder.note.type) {
            "general", "generalgps" -> {
                v.findViewById<TextView>(R.id.noteTypeTv).setTextColor(colorGreen)
                v.findViewById<TextView>(R.id.noteTypeTv).text = friendsText
            }
            else -> {
                v.findViewById<TextView>(R.id.noteTypeTv).setTextColor(colorPink)
                v.findViewById<TextView>(R.id.noteTypeTv).text = flirtText
            }
        }

        // The action button is hidden on the user's own notes, so there is no reply to oneself.
        v.findViewById<View>(R.id.actionBtn).visibility = if (holder.note.is_own) View.GONE else View.VISIBLE
    }

    /**
     * Builds the note text as prefix plus message, with spans placed by index. For a
     * three-character word, the prefix length is 6, and the color and bold spans cover indices 2
     * to 5, which is the word without the trailing space.
     */
    private fun bindNoteText(message: String, sex: Sex?, noteTv: TextView) {
        // Any value other than Sex.male, including null, gets the she prefix.
        val prefix = if (Sex.male == sex) heText else sheText
        val text = SpannableString(prefix + message)
        // the first narrow space is drawn as the quotes image
        text.setSpan(DrawableSpan(quotes), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(ForegroundColorSpan(colorDarkGrey), 2, prefix.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), 2, prefix.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        noteTv.text = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed so the row gets its layout params, but attaching is left to the
        // RecyclerView.
        return ViewHolder(activity.layoutInflater.inflate(R.layout.cell_note, parent, false))
    }

    /**
     * Base holder that carries the bound item. moreBtn must be an ImageView for the tint applied
     * here.
     */
    open inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        lateinit var item: ModelHyperItemBase
        init {
            v.findViewById<ImageView>(R.id.moreBtn).setColorFilter(colorBlack54)
        }
    }

    inner class ViewHolder(v: View) : ItemViewHolder(v) {

        /**
         * The root of cell_note must be a ConstraintLayout, or this cast throws when the holder is
         * created.
         */
        val layout = v as ConstraintLayout

        val likeViews = arrayOf<ImageView>(v.findViewById(R.id.likeIv0), v.findViewById(R.id.likeIv1), v.findViewById(R.id.likeIv2), v.findViewById(R.id.likeIvMe))

        /**
         * This is cloned before any applyTo, so it holds the layout exactly as inflated from
         * cell_note. It is reapplied for notes without the user's vote.
         */
        val defaultConstraints = ConstraintSet().apply { clone(layout) }
        val noLikeConstraints = ConstraintSet().apply {
            clone(activity, R.layout.cell_note_without_like)
        }

        init {
            v.findViewById<TextView>(R.id.newlyMetTv).setText(R.string.header_new_note)
            // Each holder listens on the default EventBus while its row is attached.
            v.registerOnEventBusWhileAttached(this)
            // The user's own picture is loaded once per holder and is not refreshed on later
            // binds.
            imageLoader.load(BaseUrlProvider.parseUrl(profile.profilepicturepath)).into(v.findViewById<ImageView>(R.id.likeIvMe))
        }

        /**
         * Assigned in onBindViewHolder. It is read by the click listeners, voteUp, revertVote and
         * the EventBus handler.
         */
        lateinit var note: ModelHyperZenreNix

        /**
         * A single guard per row, shared by the profile picture dialog and the first-like dialog,
         * so only one of them is open at a time.
         */
        var dialogShown = false

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLikeChanged(event: LikeChangedEvent) {
            // A like change for the same uri clears the local vote and rebinds the item. The
            // position comes from adapterPosition, and no item is rebound when it is NO_POSITION.
            if (event.uri == note.uri) {
                note.voted = 0
                if (adapterPosition != RecyclerView.NO_POSITION) notifyItemChanged(adapterPosition)
            }
        }

        /**
         * An optimistic upvote. voted is set to 1 and the layout is animated to the no-like
         * constraints before the server is asked. A failed or throwing request then goes through
         * revertVote.
         */
        fun voteUp() {
            Timber.d("voteUp")
            note.voted = 1
            Timber.d("voteUp %s", itemView.findViewById<TextView>(R.id.likesTv).text)
            // This must run before applyTo so that the constraint change is animated over 600 ms
            // instead of jumping.
            TransitionManager.beginDelayedTransition(layout, AutoTransition().apply {
                setOrdering(TransitionSet.ORDERING_TOGETHER)
                setDuration(600)
            })

            noLikeConstraints.applyTo(layout)

            val likeBtn = itemView.findViewById<View>(R.id.likeBtn)
            // The like button grows ten times and fades out. The end action restores its alpha and
            // scale, hides it, and shows likeIvMe in place of likeIv2.
            likeBtn.animate()
                .scaleXBy(10f).scaleYBy(10f)
                .setInterpolator(androidx.interpolator.view.animation.FastOutSlowInInterpolator())
                .alpha(0f).setDuration(600)
                .withEndAction {
                    likeBtn.alpha = 1f
                    likeBtn.scaleX = 1f
                    likeBtn.scaleY = 1f
                    likeBtn.visibility = View.GONE
                    itemView.findViewById<View>(R.id.likeIv2).visibility = View.GONE
                    itemView.findViewById<View>(R.id.likeIvMe).visibility = View.VISIBLE
                }

            // Runs on the activity's lifecycleScope, so the request is tied to the activity's
            // lifecycle.
            activity.lifecycleScope.launch {
                try {
                    val response = MyRetrofit.api.postVoteLike(note.uri, EMPTY_REQUEST)
                    if (response.isSuccessful) Timber.d("voteUpSuccess") else revertVote()
                } catch (e: Exception) {
                    revertVote()
                }
            }

        }

        /**
         * Clears the vote and rebinds every row. The rebind reapplies the default constraints and
         * shows the like button again.
         */
        private fun revertVote() {
            Timber.d("voteUpFailed")
            note.voted = 0
            notifyDataSetChanged()
        }
    }
}
