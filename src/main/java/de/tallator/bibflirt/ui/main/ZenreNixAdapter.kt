/*
 * Binds a list of hyperlocal note items into note cards, with one NoteViewHolder per row. Each
 * bind copies a note's text, likes, voter avatars and header into the card. It also wires the
 * header, action, like and avatar views to click-action objects that receive the adapter and the
 * holder. Voting runs through NoteViewHolder.voteUp, which sets the note's voted flag before any
 * network work, animates the card into the liked layout and then hands the whole item list to
 * streamCommunicator. The flag is cleared again by rollbackVote or by a matching LikeChangeEvent,
 * and the affected rows are then rebound from the notes.
 */
package de.tallator.bibflirt.ui.main

import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.Location
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.async.ExceptionHandlers
import app.core.ActionClickListener
import app.core.AppUtils
import app.core.BaseUrlProvider
import app.core.TimeFormatter
import app.core.ToastFactory
import app.core.openReader
import app.binding.NewlyMetBinding as HeaderMapCardBinding
import app.binding.ProfileCardBinding
import shared.resolveColorAttr
import app.event.LikeChangeEvent
import app.event.StreamLoadedEvent
import logging.AppLog
import app.ui.hyper.DrawableSpan
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.ModelResult
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.Vote
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity
import kotlinx.coroutines.launch
import okhttp3.internal.EMPTY_REQUEST
import common.ui.view.extensions.registerOnEventBusWhileAttached
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ZenreNixAdapter(
    val fragment: FragmentActivity,
    private var items: List<ModelHyperItemBase>,
    val profile: ModelProfile,
    val streamCommunicator: MainViewModel.StreamItemListener,

) : RecyclerView.Adapter<ZenreNixAdapter.BaseNoteViewHolder>() {
    /**
     * Set to true by voteUp once any note is liked; nothing in this class resets it.
     */
    var voteChanged = false
    var hasChanges = false
    var pendingPhotoPrompt = false
    /**
     * lazy runs LocationSupplier once, on the first bind of a located item, so every later bind
     * measures against that same location rather than a fresh one.
     */
    private val locationLiveData = lazy(LocationSupplier)
    /**
     * A single shared buffer that Location.distanceBetween writes into at index 0 on every GPS
     * bind, overwriting the previous row's value.
     */
    private val distanceResults = lazy(DistanceBufferProvider)
    /**
     * The only holder type onCreateViewHolder creates; it keeps the bound note and two constraint
     * variants of the card, one with the like button and one without.
     */
    inner class NoteViewHolder(binding: ProfileCardBinding) :
        BaseNoteViewHolder(binding) {
        lateinit var note: ModelHyperZenreNix

        /** The adapter this note cell belongs to. */
        val adapter: ZenreNixAdapter get() = this@ZenreNixAdapter
        // Indices 0 to 2 hold voter avatars and index 3 the user's own picture, which init loads
        // once and the avatar clearing in onBindViewHolder leaves alone.
        val likeImages = arrayOf(
            binding.likeIcon0,
            binding.likeIcon1,
            binding.likeIcon2,
            binding.likeIconMe,
        )
        // Cloned from the freshly inflated cell before any bind, so it records the layout that
        // still has the like button.
        val constraintsWithLike = ConstraintSet().also { it.clone(binding.rootView) }
        // The alternative layout is inflated once per holder only to clone its constraints; the
        // inflated view is not kept or attached.
        val constraintsWithoutLike = ConstraintSet().also { it.clone(LayoutInflater.from(fragment).inflate(R.layout.cell_note_without_like, null) as ConstraintLayout) }
        init {
            binding.header.newlyMetTv.setText(R.string.header_new_note)
            // Each holder listens on the default EventBus while its view is attached, so a
            // LikeChangeEvent for its note reaches it on the main thread.
            itemView.registerOnEventBusWhileAttached(this)
            // Without a profile picture path the own-picture slot stays as inflated.
            val path = profile.profilepicturepath
            if (path != null) {
                likeImages[3].load(BaseUrlProvider.parseUrl(path)) { }
            }
        }
        var pendingVote = false
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLikeChanged(event: LikeChangeEvent) {
            // Only the holder showing the matching note reacts: it clears the vote and rebinds its
            // current position, which brings the like button back.
            if (event.uri == note.uri) {
                note.voted = 0
                notifyItemChanged(bindingAdapterPosition)
            }
        }
        fun openReply(msgId: Int) {
            // A finishing activity or a zero id opens nothing; otherwise the same id is sent as
            // both key_id and key_flirt_id.
            if (fragment.isFinishing || msgId == 0) return
            val intent = Intent(
                fragment,
                NoteReplyActivity::class.java
            ).apply {
                putExtra("key_id", msgId)
                putExtra("key_flirt_id", msgId)
                putExtra("key_source", "popular")
                // Personal notes open the reply screen as reconnect, every other type as
                // socialize.
                if ("personal" == note.type) {
                    putExtra("type", "reconnect")
                } else
                    putExtra("type", "socialize")
                putExtra("key_flirtmessage", note.message)
                putExtra("KEY_FLIRT_GENDER", note.gender)
            }
            fragment.startActivity(intent)
        }
        // Reads item, the base holder's field, rather than note; onBindViewHolder sets both from
        // the same row. The StreamLoadedEvent is posted before the request is sent.
        suspend fun reportNote() {
            val uri = item.uri
            EventBus.getDefault().post(
                StreamLoadedEvent(
                    3,
                ),
            )
            val response = MyRetrofit.api.reportSpam(uri, EMPTY_REQUEST)
            // Success is judged by the raw HTTP status; on failure the toast shows the server's
            // ModelResult text instead.
            if (response.raw().isSuccessful) {
                ToastFactory.makeToast(
                    0,
                    fragment.resources.getText(R.string.stream_report_spam),
                ).show()
            } else {
                var result: ModelResult? = response.body()
                // With no body from Retrofit, the response is parsed again with Gson. A null
                // result or a parse error becomes an IllegalStateException carrying the error body
                // text, and if that text cannot be read either, the exception wraps the read
                // failure.
                if (result == null) {
                    try {
                        result = AppUtils.getGson().fromJson(response.openReader(), ModelResult::class.java)
                        if (result == null) error("Required value was null.")
                    } catch (e: Throwable) {
                        val message = try {
                            response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                        } catch (e2: Throwable) {
                            throw IllegalStateException("couldn't read error from response:$response", e2)
                        }
                        throw IllegalStateException(message, e)
                    }
                }
                ToastFactory.makeToast(0, result.result).show()
            }
        }
        // The vote is recorded locally first: voteChanged and note.voted change before the
        // coroutine starts, so a rebind during the animation already shows the liked state.
        fun voteUp(){
            val binding = binding
            val adapter = this@ZenreNixAdapter
            AppLog.d("voteUp")
            adapter.voteChanged = true
            note.voted = 1
            AppLog.d("voteUp %s", binding.likes.text)
            val bottomSheet = binding.rootView

            // beginDelayedTransition has to come before applyTo, so the constraint switch animates
            // over 600 ms instead of jumping.
            val autoTransition = AutoTransition()
            autoTransition.setOrdering(TransitionSet.ORDERING_TOGETHER)
            autoTransition.setDuration(600)
            TransitionManager.beginDelayedTransition(bottomSheet, autoTransition)

            constraintsWithoutLike.applyTo(binding.rootView)
            // scaleXBy(10f) grows the button from scale 1 to 11 while it fades to alpha 0;
            // onBindViewHolder resets both because a recycled holder would otherwise keep them.
            binding.likeBtn
                .animate()
                .scaleXBy(10f)
                .scaleYBy(10f)
                .setInterpolator(FastOutSlowInInterpolator())
                .alpha(0f)
                .setDuration(600)
                .withEndAction {
                    binding.likeBtn.visibility = View.GONE
                    binding.likes.setTextColor(adapter.pinkColor)
                    // Example: 4 likes with voted 1 picks the plural for 5.
                    binding.likes.text = adapter.fragment.resources.getQuantityString(R.plurals.note_likes_count2, note.likes + note.voted, note.likes + note.voted)
                }
            // Exceptions thrown in the coroutine go to ExceptionHandlers.reportingHandler, and the
            // launch is tied to the activity's lifecycle scope.
            fragment.lifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                voteUpCoroutine(this@NoteViewHolder, adapter)
                // The cache receives the whole item list, and only when the vote was kept.
                if (note.voted == 1) streamCommunicator.updateCache(adapter.items)
            }
        }
        // Clears the vote and rebinds every row, not just this one, so this card returns to the
        // layout with the like button.
        fun rollbackVote(){
            val adapter = this@ZenreNixAdapter
            AppLog.d("voteUpFailed")
            note.voted = 0
            adapter.notifyDataSetChanged()
        }
    }
    /**
     * Colors are resolved from the activity once, on first use, and shared by all rows.
     */
    private val greenColor by lazy { ContextCompat.getColor(fragment, R.color.spotted_green_50) }
    private val pinkColor by lazy { ContextCompat.getColor(fragment, R.color.spotted_pink) }
    private val neutralColor by lazy { ContextCompat.getColor(fragment, R.color.neutral_40) }
    private val blackColor by lazy { ContextCompat.getColor(fragment, R.color.black_54) }
    /**
     * Base holder whose item field is set on every bind; its init tints the header's more button.
     */
    open inner class BaseNoteViewHolder(val binding: ProfileCardBinding) : RecyclerView.ViewHolder(binding.root) {
        lateinit var item: ModelHyperItemBase
        init {
            binding.header.moreBtn.setColorFilter(blackColor)
        }
    }
    /**
     * One drawable instance serves every row, both in the note text span and in testImage, so its
     * tint is set once here; the !! throws if the resource cannot be loaded.
     */
    private val quotesDrawable: Drawable by lazy {
        AppCompatResources.getDrawable(fragment, R.drawable.love_note_quotes)!!.also { it.setTint(neutralColor) }
    }
    private val generalText: CharSequence by lazy { fragment.resources.getText(de.tallator.bibflirt.R.string.zenrenix_general) }
    private val personalText: CharSequence by lazy { fragment.resources.getText(de.tallator.bibflirt.R.string.zenrenix_personal) }
    private val speedText: CharSequence by lazy { fragment.resources.getText(de.tallator.bibflirt.R.string.hyper_local_flirt_chat_speed) }
    private val spacedSexPrefix: CharSequence by lazy { "\u202f\u202f" + fragment.resources.getText(de.tallator.bibflirt.R.string.fragment_flirts_flirt_he) + " " }
    private val spacedSexSuffix: CharSequence by lazy { "\u202f\u202f" + fragment.resources.getText(de.tallator.bibflirt.R.string.fragment_flirts_flirt_she) + " " }
    /**
     * The id is the hash of the item's uri. If reading the item throws, for example at position 5
     * in a three-item list, the error is logged and 5 is returned.
     */
    override fun getItemId(position: Int): Long {
        return try {
            items[position].uri.hashCode()
        } catch (e: Exception) {
            AppLog.e(null, e)
            position
        }.toLong()
    }
    override fun getItemCount(): Int {
        return items.size
    }
    /**
     * Every row is a NoteViewHolder, which the cast in onBindViewHolder depends on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNoteViewHolder {
        return NoteViewHolder(ProfileCardBinding.bind(fragment.layoutInflater.inflate(de.tallator.bibflirt.R.layout.cell_note, parent, false)))
    }

    override fun onBindViewHolder(baseViewHolder: BaseNoteViewHolder, position: Int) {
        val item: ModelHyperItemBase = items[position]
        val holder = baseViewHolder as NoteViewHolder
        val binding = holder.binding
        val header = binding.header
        val headerBinding: HeaderMapCardBinding? = header

        holder.item = item
        val location = holder.item.location
        // GPS notes show the city in dark text when a last location is known; any other located
        // item shows its title in light blue.
        if (location != null) {
            // The distance is only computed for GPS notes when a last known location exists
            if (locationLiveData.value != null && holder.item.zenreNix?.type == "generalgps") {
                Location.distanceBetween(
                    locationLiveData.value!!.latitude,
                    locationLiveData.value!!.longitude,
                    location.latitude, location.longitude, distanceResults.value)
                header.cityTv.setTextColor(ContextCompat.getColor(fragment, R.color.black_54))
                header.cityTv.text = location.city
            } else {
                header.cityTv.text = location.title
                header.cityTv.setTextColor(ContextCompat.getColor(fragment, R.color.spotted_light_blue))
            }
            // The time is formatted with a zero distance argument and is only visible for new
            // notes (see the isNew lines below).
            header.timeTv.text = TimeFormatter.formatLastSeenWithDistance(holder.item.instant, false, 0)
            header.mapIv.load(R.drawable.header_map) {
                placeholder(R.color.neutral_80)
            }
        }

        holder.item = item
        // Each click target gets a new action object built from this adapter and the holder,
        // wrapped in ActionClickListener, on every bind.
        headerBinding!!.moreBtn.setOnClickListener(ActionClickListener(MoreButtonClick(this, holder)))

        holder.item = item
        headerBinding.root.setOnClickListener(ActionClickListener(OpenItemDetailClick(binding, holder, this)))

        holder.item = item
        binding.actionBtn.setOnClickListener(ActionClickListener(NoteClickAction(this, holder)))

        holder.item = item
        binding.likeBtn.setOnClickListener(ActionClickListener(VoteUpClickListener(this, holder)))

        holder.item = item
        holder.likeImages.forEach {
            it.setOnClickListener(ActionClickListener(LikesDetailsOpener(this, holder)))
        }
        holder.item = item
        binding.likes.setOnClickListener(ActionClickListener(LikesDetailsOpenerAlt(this, holder)))

        // Binding requires each item to carry a zenreNix whose message is set; the !! operators
        // throw otherwise.
        val message: ModelHyperZenreNix = holder.item.zenreNix!!
        holder.note = message

        val uri: String = message.uri
        val likes: Int = holder.note.likes
        AppLog.d("likes $uri $likes ${holder.note.votes.size}")

        // The vote avatars are cleared. With zero likes the count text is cleared too. Otherwise
        // the i-th non-null vote's picture goes into likeImages[i].
        holder.likeImages.take(3).forEach { it.load(null as Drawable?) }
        if (holder.note.likes != 0) {
            // The count adds the user's own vote: likes 2 with voted 1 picks the plural for 3, the
            // same text voteUp writes. Votes [null, A, B] fill slots 0 and 1.
            binding.likes.text = fragment.resources.getQuantityString(R.plurals.note_likes_count2, holder.note.likes + holder.note.voted, holder.note.likes + holder.note.voted)
            val list: List<Vote?> = holder.note.votes
            list.asSequence().filterNotNull().forEachIndexed { index, vote ->
                holder.likeImages[index].load(BaseUrlProvider.parseUrl(vote.profile_picture))
            }
        } else {
            binding.likes.text = ""
        }

        val first: String = holder.note.message!!
        // Male notes get spacedSexPrefix; any other sex value gets spacedSexSuffix.
        val suffix: CharSequence = if (Sex.male == holder.note.sex) spacedSexPrefix else spacedSexSuffix
        val toString: String = suffix.toString()
        val spannableString = SpannableString(toString + first)
        // The drawable span covers index 0 only, so the quotes icon stands before the label. The
        // color and style spans run from index 2 up to the trailing space: a three-character
        // resource text makes a six-character prefix, so they cover 2 to 5.
        spannableString.setSpan(DrawableSpan(quotesDrawable), 0, 1, 33)
        spannableString.setSpan(ForegroundColorSpan(neutralColor), 2, toString.length - 1, 33)
        spannableString.setSpan(StyleSpan(1), 2, toString.length - 1, 33)

        binding.note.setText(spannableString)
        binding.testImage.setImageDrawable(quotesDrawable)

        // timeTv follows the same isNew flag as the header label, so older notes hide the time set
        // above.
        header.newlyMetTv.isVisible = holder.note.isNew
        header.timeTv.isVisible = holder.note.isNew

        if (holder.note.fast_replies) {
            binding.replySpeed.visibility = View.VISIBLE
            binding.replySpeed.text = speedText
        } else {
            binding.replySpeed.visibility = View.GONE
        }

        // Both branches set every view that this state touches, because a recycled holder may
        // arrive in the other state.
        if (holder.note.voted == 1) {
            holder.constraintsWithoutLike.applyTo(binding.rootView)
            binding.likes.setTextColor(pinkColor)
            binding.likeBtn.visibility = View.GONE
            binding.likeIcon2.setVisibility(View.GONE)
            binding.likeIconMe.setVisibility(View.VISIBLE)
        } else {
            holder.constraintsWithLike.applyTo(binding.rootView)
            // colorOnSurface counts as unresolved only when both -1 and 0 come back as the
            // not-found value, and binding fails with an exception in that case.
            val onSurfaceColor = fragment.resolveColorAttr(R.attr.colorOnSurface, -1)
            if (onSurfaceColor == -1 && fragment.resolveColorAttr(R.attr.colorOnSurface, 0) == 0) {
                throw IllegalStateException("colorOnSurface could not be loaded")
            }
            binding.likes.setTextColor(onSurfaceColor)
            binding.likeBtn.visibility = View.VISIBLE
            binding.likeIcon2.setVisibility(View.VISIBLE)
            binding.likeIconMe.setVisibility(View.GONE)

            // Undoes voteUp's grow-and-fade animation on a recycled holder.
            binding.likeBtn.alpha = 1f
            binding.likeBtn.scaleX = 1f
            binding.likeBtn.scaleY = 1f
        }

        // Only general and generalgps count as general; every other type, personal included, gets
        // the pink personal label.
        if ("general" == holder.note.type || "generalgps" == holder.note.type) {
            binding.noteType.setTextColor(greenColor)
            binding.noteType.text = generalText
        } else {
            binding.noteType.setTextColor(pinkColor)
            binding.noteType.text = personalText
        }
        // Own notes hide the action button.
        binding.actionBtn.isVisible = !holder.note.is_own
    }
}
