/*
 * Shows the user's own notes from a live Realm result set as list rows. Each row has like avatars,
 * a location header, the quoted message and a moderation status. The adapter listens to the result
 * set and redraws the whole list when rows are inserted or deleted. onCreateViewHolder builds a
 * MyNotesBinding from the inflated cell, and onBindViewHolder fills it from items[position]; for
 * GPS notes it also writes a changed distance back through the updater Realm. Each NoteViewHolder
 * wires its click handlers once and, while its row is attached, handles LikeChangeEvent by
 * clearing the like on its note and refreshing the list.
 */
package de.tallator.bibflirt.ui.notes.my

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import io.realm.OrderedCollectionChangeSet
import coil.load
import com.google.android.material.imageview.ShapeableImageView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsNote
import de.tallator.bibflirt.ui.common.ViewReasons
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Realm
import common.ui.view.extensions.registerOnEventBusWhileAttached
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.event.LikeChangeEvent
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener2
import app.core.TimeFormatter
import app.binding.MyNotesBinding
import app.binding.NewlyMetBinding
import app.ui.hyper.DrawableSpan
import logging.AppLog
import transactions.DistanceUpdateTransaction

/**
 * Binding needs every item to have a non-null note, because onBindViewHolder uses note!! and
 * throws otherwise. location may be null, in which case GPS notes fall back to a fixed distance of
 * 100000 m.
 */
class MyNotesAdapter(
    val fragment: MyNotesFragment,
    val activity: FragmentActivity,
    private val headerClickedListener: HeaderClickListener,
    val deleteClickListener: DeleteClickListener,
    val updater: Realm,
    val items: RealmResults<ModelMyFlirtsItem>,
    val location: Location?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OrderedRealmCollectionChangeListener<RealmResults<ModelMyFlirtsItem>> {

    interface HeaderClickListener {
        fun onHeaderClicked(view: View, item: ModelMyFlirtsItem, view1: ImageView)
    }

    interface DeleteClickListener {
        fun onDeleteClicked()
    }

    init {
        // Registers this adapter so it receives the items' change sets in onChange.
        items.addChangeListener(this)
    }

    /**
     * Resolved on first use and then reused for the quote span of every row; the !! throws if the
     * drawable resource cannot be loaded.
     */
    private val quotesDrawable: Drawable by lazy {
        AppCompatResources.getDrawable(activity, R.drawable.love_note_quotes)!!.apply {
            setTint(
                ContextCompat.getColor(
                    activity,
                    R.color.neutral_50
                )
            )
        }
    }

    /**
     * Changes that only modify existing rows, such as the distance written during binding or the
     * like update in onLikeChanged, are ignored here and need their own refresh.
     */
    override fun onChange(t: RealmResults<ModelMyFlirtsItem>, changeSet: OrderedCollectionChangeSet) {
        // Only refresh when rows were inserted or deleted
        if (changeSet.insertions.isEmpty() && changeSet.deletions.isEmpty()) return

        // The whole list is redrawn instead of notifying the inserted and deleted ranges one by
        // one.
        notifyDataSetChanged()
    }

    /** Removes the own note [uri] from the stored list (inside a transaction). */
    fun removeNote(uri: String) {
        // deleteFromRealm needs an open write transaction on the Realm, so the caller must wrap
        // this call in one. Only the first item whose note has this uri is deleted, and nothing
        // happens if none matches.
        items.firstOrNull { it.note?.uri == uri }?.let { RealmObject.deleteFromRealm(it) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * viewType is ignored, so every row uses the same cell layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(
            R.layout.cell_my_love_note,
            parent, false
        )

        // Looks up a required child view, failing like a generated view binding does
        fun <T : View> requireChild(id: Int): T {
            // findViewById returns null when the id is absent, and the thrown message carries the
            // resource name of the missing id.
            val child: T? = view.findViewById(id)
            return child
                ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
        }

        // These lookups only check that the view exists, and their results are discarded; the
        // lookups whose results are kept go into the binding.
        requireChild<Guideline>(R.id.guideline_end)
        requireChild<Guideline>(R.id.guideline_start)
        val header = requireChild<View>(R.id.header).let {
            NewlyMetBinding.bind(it)
        }
        val likeIv0 = requireChild<ShapeableImageView>(R.id.likeIv0)
        val likeIv1 = requireChild<ShapeableImageView>(R.id.likeIv1)
        val likeIv2 = requireChild<ShapeableImageView>(R.id.likeIv2)
        val likeIvMe = requireChild<ShapeableImageView>(R.id.likeIvMe)
        val likesTv = requireChild<TextView>(R.id.likesTv)
        val noteTv = requireChild<TextView>(R.id.noteTv)
        val noteTypeTv = requireChild<TextView>(R.id.noteTypeTv)
        requireChild<ProgressBar>(R.id.progress)
        requireChild<TextView>(R.id.replySpeedTv)
        val shareBtn = requireChild<ImageView>(R.id.shareBtn)
        requireChild<FrameLayout>(R.id.shareBtnContainer)
        val space = requireChild<Space>(R.id.space)
        val statusTv = requireChild<TextView>(R.id.statusTv)
        requireChild<LinearLayout>(R.id.stuff)
        requireChild<ImageView>(R.id.testIv)
        val trashTv = requireChild<TextView>(R.id.trashTv)
        val viewReasons = requireChild<ViewReasons>(R.id.viewReasons)
        // The layout root must be a ConstraintLayout, otherwise this cast throws
        // ClassCastException.
        val binding = MyNotesBinding(
            view as ConstraintLayout,
            header,
            likeIv0,
            likeIv1,
            likeIv2,
            likeIvMe,
            likesTv,
            noteTv,
            noteTypeTv,
            shareBtn,
            space,
            statusTv,
            trashTv,
            viewReasons
        )

        val holder = NoteViewHolder(binding)

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myNotesBinding = holder as NoteViewHolder
        val binding = myNotesBinding.binding
        // The item is stored on the holder so its click handlers and event subscriber act on the
        // row it was last bound to.
        myNotesBinding.item = items[position]!!
        val note = myNotesBinding.item.note!!
        // Holders are recycled, so all four avatars are hidden first and only those backed by a
        // vote are shown again.
        myNotesBinding.likeImageViews.forEach {
            it.isVisible = false
        }
        // The count both selects the plural form and fills the placeholder.
        binding.likesTv.text =
            activity.resources.getQuantityString(
                R.plurals.note_likes_count2, note.like_count, note.like_count
            )


        // The likes area is hidden only when like_count and voted add up to zero; for example,
        // like_count 0 with voted 1 still shows it.
        if (note.like_count + note.voted == 0) {
            binding.apply {
                space.isVisible = false
                likesTv.isVisible = false
            }
        } else {
            myNotesBinding.binding.apply {
                space.isVisible = true
                likesTv.isVisible = true
            }
            // At most four votes are used, one per avatar view. With 6 votes the first four fill
            // every avatar; with 2 votes only likeIv0 and likeIv1 are shown.
            note.votes.asSequence().take(myNotesBinding.likeImageViews.size).toList().forEachIndexed { index, it ->
                myNotesBinding.likeImageViews[index].isVisible = true
                myNotesBinding.likeImageViews[index].load(BaseUrlProvider.parseUrl(it.profile_picture))
            }
        }

        val item2 = myNotesBinding.item
        val hyperLocation = item2.location
        AppLog.debug("type %s", item2.type)
        val note2: ModelMyFlirtsNote = item2.note!!
        // Only "generalgps" notes measure a distance; other types show the location title.
        if (note2.type == "generalgps") {
            // distanceBetween writes the distance in meters into result[0], and the lateinit
            // captures the array passed in. Without a location the fallback is 100 * 1000 = 100000
            // m, which lands in the city branch below.
            val distance = location?.let { location ->
                lateinit var result: FloatArray
                Location.distanceBetween(
                    location.latitude,
                    location.longitude,
                    item2.location!!.latitude,
                    item2.location!!.longitude,
                    FloatArray(1).apply { result = this }
                )
                // toInt truncates, so 1999.7 m becomes 1999.
                result.get(0).toInt().also {
                    AppLog.debug("distance %s", it)
                }
            } ?: 100 * 1000

            val distance2 = distance.toLong()
            val distance2D = distance2.toDouble()
            // The stored distance is rewritten only when it differs, so rebinding an unchanged row
            // writes nothing. hyperLocation!! throws if the item has no location.
            if (distance2D != hyperLocation!!.currentDistance) {
                updater.executeTransaction(DistanceUpdateTransaction(hyperLocation, distance2))
            }

            // Under 2000 m shows the closer text, 2000 to 9999 m the close-to-you text, and 10000
            // m or more the city; for example, 1500 m, 5000 m and the 100000 m fallback pick each
            // branch in turn.
            if (distance2 < 2 * 1000) {
                binding.header.cityTv.setText(R.string.compose_friends_location_default_closer)
            } else if (distance2 < (10 * 1000)) {
                binding.header.cityTv.setText(R.string.zenrenix_closetoyou)
            } else {
                binding.header.cityTv.text = hyperLocation.city
            }

            binding.header.cityTv.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.black_74
                )
            )
        } else {
            binding.header.cityTv.text = hyperLocation!!.title
            binding.header.cityTv.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.spotted_light_blue
                )
            )
        }
        // Every row shows the same map image, with a neutral color until it loads.
        binding.header.mapIv.load(R.drawable.header_map) {
            placeholder(R.color.neutral_80)
        }
        binding.header.timeTv.text = TimeFormatter.formatLastSeenWithDistance(
            item2.instant,
            false,
            0
        )
        binding.header.moreBtn.setColorFilter(
            ContextCompat.getColor(
                activity,
                R.color.black_54
            )
        )
        val item = myNotesBinding.item
        val note3 = item.note!!
        val messageTv = binding.noteTv
        val message2: String = note3.message!!
        val sex2 = note3.sex
        val resources = activity.resources

        // The prefix is two narrow no-break spaces, the pronoun and a space. Sex.male picks the
        // "he" string, and any other value picks the "she" string.
        val prefix = if (Sex.male == sex2) {
            "\u202f\u202f" + resources.getString(R.string.fragment_flirts_flirt_he) + " "
        } else {
            "\u202f\u202f" + resources.getString(R.string.fragment_flirts_flirt_she) + " "
        }
        val string = SpannableString("$prefix$message2")
        // The quote drawable is attached to the first character, one of the two leading narrow
        // spaces.
        string.setSpan(DrawableSpan(quotesDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The range from 2 to prefix.length - 1 covers only the pronoun. For a 3-character pronoun
        // the prefix is 6 long, so [2, 5) excludes both leading spaces and the trailing space.
        string.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    activity,
                    R.color.neutral_50
                )
            ),
            2,
            prefix.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The bold span uses the same range, so only the pronoun is both grey and bold.
        string.setSpan(
            StyleSpan(Typeface.BOLD),
            2,
            prefix.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        messageTv.text = string


        myNotesBinding.binding.statusTv.apply {
            // Each known status sets the label, its background and a leading icon together.
            when (note3.status) {
                "Posted" -> {
                    setText(R.string.fragment_myflirts_status_posted)
                    setBackgroundResource(R.drawable.my_notes_text_posted)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_check_white_18dp_container,
                        0,
                        0,
                        0
                    )
                }
                "Pending",
                -> {
                    setText(R.string.fragment_myflirts_status_pending)
                    setBackgroundResource(R.drawable.my_notes_text_pending)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_access_time_white_18dp,
                        0,
                        0,
                        0
                    )
                }
                "Denied",
                -> {
                    setText(R.string.fragment_myflirts_status_denied)
                    setBackgroundResource(R.drawable.my_notes_text_denied)
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_close_18dp,
                        0,
                        0,
                        0
                    )
                }
            }
        }

        // "general" and "generalgps" are labelled general in green; every other type is labelled
        // personal in pink.
        if (arrayOf("general", "generalgps").contains(note3.type)) {
            with(myNotesBinding.binding.noteTypeTv) {
                setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.spotted_green_50
                    )
                )
                setText(R.string.zenrenix_general)
            }
        } else {
            with(myNotesBinding.binding.noteTypeTv) {
                setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.spotted_pink
                    )
                )
                setText(R.string.zenrenix_personal)
            }
        }

        // The reasons panel is reset to hidden and fully transparent on every bind, so a recycled
        // row never shows the previous note's reasons.
        myNotesBinding.binding.viewReasons.isVisible = false
        myNotesBinding.binding.viewReasons.alpha = 0f
    }


    /**
     * An inner class, so the handlers can reach the adapter's activity, listener and updater
     * Realm.
     */
    inner class NoteViewHolder(val binding: MyNotesBinding) : RecyclerView.ViewHolder(binding.root) {
        val adapter get() = this@MyNotesAdapter

        /**
         * Set in onBindViewHolder; the click handlers read it when clicked, and onLikeChanged
         * checks that it has been set.
         */
        lateinit var item: ModelMyFlirtsItem

        /**
         * The array order decides which vote goes to which avatar in onBindViewHolder.
         */
        val likeImageViews = arrayOf(
            binding.likeIv0,
            binding.likeIv1,
            binding.likeIv2,
            binding.likeIvMe
        )

        var dirty = false

        init {
            // The handler reads item when clicked, not when created, so it follows whatever the
            // holder was last bound to.
            binding.header.root.setOnClickListener(DebouncedClickListener2 {
                headerClickedListener.onHeaderClicked(
                    binding.header.root,
                    item,
                    binding.header.mapIv
                )
            })

            binding.shareBtn.setOnClickListener(DebouncedClickListener2(ShareNoteClick(this)))

            binding.statusTv.setOnClickListener(DebouncedClickListener2(ShowReasonsClick(this)))

            binding.trashTv.setOnClickListener(DebouncedClickListener2(DeleteAccountClick(this)))

            // The more button is hidden for every row.
            binding.header.moreBtn.isVisible = false
            // Registers while the row is attached to a window, so each shown holder receives
            // LikeChangeEvent until its row is detached.
            binding.root.registerOnEventBusWhileAttached(this)

            // Each avatar and the count text open the same likes screen, with the note's votes and
            // whether voted equals 1.
            likeImageViews.forEach {
                it.setOnClickListener(DebouncedClickListener2 {
                    val note = item.note!!
                    LikesDetailsActivity.Launcher.startActivity(
                        activity,
                        note.uri,
                        note.id,
                        note.votes,
                        note.voted == 1,
                        true
                    )
                })
            }
            binding.likesTv.setOnClickListener(DebouncedClickListener2 {
                val note = item.note!!
                LikesDetailsActivity.Launcher.startActivity(
                    activity,
                    note.uri,
                    note.id,
                    note.votes,
                    note.voted == 1,
                    true
                )
            })
        }

        /**
         * Runs on the main thread. It returns early before the first bind, for a deleted Realm
         * object, or for events about other notes.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLikeChanged(event: LikeChangeEvent) {
            if (!::item.isInitialized || !RealmObject.isValid(item)) return
            val note = item.note ?: return
            if (event.uri != note.uri) return

            // Clears the like and lowers the count by one, for example from 3 to 2.
            // notifyDataSetChanged is needed because onChange ignores changes that only modify
            // rows.
            updater.executeTransaction {
                note.voted = 0
                note.like_count -= 1
            }
            notifyDataSetChanged()
        }
    }
}
