/*
 * A RecyclerView adapter that shows the user's own notes from a live Realm query, with one cell
 * per ModelMyFlirtsItem. At construction the adapter registers itself as the change listener on
 * the RealmResults, and it redraws the whole list only when items are inserted or deleted. Each
 * NoteViewHolder sets its throttled click handlers once, and on every bind it fills the like
 * avatars, the place header and the quoted message with status and type labels. For "generalgps"
 * notes, binding computes a distance from the optional user location and writes it back to Realm.
 * Holders also receive LikeChangedEvent over EventBus and clear their note's own vote inside a
 * Realm transaction.
 */
package app.notes.mine

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.binding.CellMyZenreNixBinding
import app.events.LikeChangedEvent
import app.ui.CenteredDrawableSpan
import app.util.ApiUrls
import app.util.ClickThrottle
import app.util.TimeFormatter
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsItem
import de.tallator.bibflirt.models.hyperlocal.ModelMyFlirtsNote
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.notes.my.MyNotesFragment
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import common.ui.view.extensions.registerOnEventBusWhileAttached
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class MyNotesAdapter(
        val fragment: MyNotesFragment,
        val activity: FragmentActivity,
        val listener: ItemClickListener,
        val refreshCallback: RefreshCallback,
        val realm: Realm,
        val items: RealmResults<ModelMyFlirtsItem>,
        val location: Location?) :
        RecyclerView.Adapter<MyNotesAdapter.NoteViewHolder>(), OrderedRealmCollectionChangeListener<RealmResults<ModelMyFlirtsItem>> {

    /**
     * Change sets that only modify fields return early. This includes the currentDistance write in
     * onBind, so that write does not trigger another full redraw.
     */
    override fun onChange(modelMyFlirtsItems: RealmResults<ModelMyFlirtsItem>, orderedCollectionChangeSet: OrderedCollectionChangeSet) {
        if (orderedCollectionChangeSet.insertions.isEmpty()) {
            if (orderedCollectionChangeSet.deletions.isEmpty()) {
                return
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        // The !! asserts the row exists. The holder's lateinit item must be set before onBind
        // reads it.
        holder.item = items[position]!!
        holder.onBind()
    }

    /**
     * The drawable is created and tinted once, on the first bindNote call, and every holder shares
     * it. The !! throws if the resource cannot be loaded.
     */
    val quoteDrawable: Lazy<Drawable> = lazy {
        val quoteDrawable = AppCompatResources.getDrawable(activity, R.drawable.love_note_quotes)!!
        quoteDrawable.setTint(ContextCompat.getColor(activity, R.color.grey_600))
        quoteDrawable
    }

    init {
        // From construction on, every change to items reaches onChange.
        items.addChangeListener(this)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NoteViewHolder {
        // The parent is passed only for layout params. It is not attached here because the
        // RecyclerView attaches the view itself.
        val layoutView = activity.layoutInflater.inflate(R.layout.cell_my_love_note, viewGroup, false)
        return NoteViewHolder(CellMyZenreNixBinding.bind(layoutView))
    }

    inner class NoteViewHolder(val binding: CellMyZenreNixBinding) : RecyclerView.ViewHolder(binding.root) {

        val adapter = this@MyNotesAdapter
        /**
         * onBind shows at most the first three entries of this array, indices 0 to 2, one per
         * vote.
         */
        val likeIcons = arrayOf(binding.likeIv0, binding.likeIv1, binding.likeIv2, binding.likeIvMe)
        lateinit var item: ModelMyFlirtsItem
        var loading = false

        init {
            // These listeners are set once per holder and receive the holder itself. They can
            // therefore read the currently bound item at click time instead of the item from
            // creation.
            binding.header.root.setOnClickListener(ClickThrottle(200, HeaderClickHandler(this)))
            binding.shareBtn.setOnClickListener(ClickThrottle(200, ShareNoteAction(this)))
            binding.statusTv.setOnClickListener(ClickThrottle(200, ToggleReasonsAction(this)))
            binding.trashTv.setOnClickListener(ClickThrottle(200, DeleteFlirtAction(this)))
            loading = false
            // Hidden once here. onBind only recolors it.
            binding.header.moreBtn.visibility = View.GONE
            // Every view holder registers itself on the default EventBus while its view is attached,
            // so one LikeChangedEvent reaches all holders currently attached.
            binding.root.registerOnEventBusWhileAttached(this)

            // Every avatar and the likes text open the same likes screen. They read item when
            // clicked, so a recycled holder opens the note it shows now.
            for (iv in likeIcons) {
                iv.setOnClickListener(ClickThrottle(200) {
                    val note = item.note!!
                    LikesDetailsActivity.start(activity, note.uri, note.id, note.votes, note.voted == 1, true)
                })
            }
            binding.likesTv.setOnClickListener(ClickThrottle(200) {
                val note = item.note!!
                LikesDetailsActivity.start(activity, note.uri, note.id, note.votes, note.voted == 1, true)
            })
        }

        /**
         * MAIN thread mode keeps the Realm transaction and notifyDataSetChanged on the main
         * thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLikeChanged(event: LikeChangedEvent) {
            // Each holder compares the event uri with its own bound note; only a matching one whose
            // vote is still set clears it and lowers like_count by one before the whole list is redrawn.
            val note = item.note!!
            if (event.uri == note.uri && note.voted != 0) {
                realm.executeTransaction {
                    note.voted = 0
                    note.like_count = note.like_count - 1
                }
                // A full redraw is needed here because onChange ignores this modification-only
                // change.
                notifyDataSetChanged()
            }
        }

        fun onBind() {
            val note = item.note!!


            // The holder may be recycled, so all avatars are hidden before the current votes are
            // shown again.
            for (vIcon in likeIcons) {
                vIcon.visibility = View.GONE
            }


            binding.likesTv.text = activity.resources.getQuantityString(R.plurals.note_likes_count2, note.like_count, note.like_count)
            // The row is hidden only when like_count plus voted is zero. For example, like_count 0
            // with voted 1 gives 1, so the row stays visible with the zero-count plural.
            if (note.like_count + note.voted == 0) {
                binding.space.visibility = View.GONE
                binding.likesTv.visibility = View.GONE
            } else {
                binding.space.visibility = View.VISIBLE
                binding.likesTv.visibility = View.VISIBLE

                // The counter advances once per avatar. take(3) keeps it within indices 0 to 2.
                var i = 0
                note.votes.take(3).forEach { vote ->
                    likeIcons[i].visibility = View.VISIBLE
                    likeIcons[i++].load(ApiUrls.resolveUrl(vote.profile_picture))
                }
            }

            val hEntry = item
            val headerBinding = binding.header

            val loc = hEntry.location

            Timber.d("type %s", hEntry.type)
            // "generalgps" notes get a label based on distance. Every other type shows the
            // location title in blue.
            if (hEntry.note!!.type == "generalgps") {
                val userLoc = location
                // Without a user location, 100000 falls past every threshold to the city-name
                // branch.
                val distance = if (userLoc == null) {
                    100000
                } else {
                    val results = FloatArray(1)
                    // distanceBetween writes meters into results[0], and toInt truncates them. For
                    // example, 1999.7 becomes 1999, which still counts as closer than 2000.
                    Location.distanceBetween(userLoc.latitude, userLoc.longitude,
                            hEntry.location!!.latitude, hEntry.location!!.longitude, results)
                    val measured = results[0].toInt()
                    Timber.d("distance %s", measured)
                    measured
                }

                // Writing only when the value differs avoids a transaction on every bind. Both
                // this line and the distance call require a non-null location.
                if (distance.toDouble() != loc!!.currentDistance) {
                    // store distance to DB
                    realm.executeTransaction {
                        loc.currentDistance = distance.toDouble()
                    }
                }

                // Below 2000 the closer text is shown, from 2000 to 9999 the close-to-you text,
                // and from 10000 up the city. For example, 5000 shows close-to-you.
                if (distance < 2000) {
                    headerBinding.cityTv.setText(R.string.compose_friends_location_default_closer)
                } else if (distance < 10000) {
                    headerBinding.cityTv.setText(R.string.zenrenix_closetoyou)
                } else {
                    headerBinding.cityTv.text = loc.city
                }
                headerBinding.cityTv.setTextColor(ContextCompat.getColor(activity, R.color.black_a800))

            } else {
                headerBinding.cityTv.text = loc!!.title
                headerBinding.cityTv.setTextColor(ContextCompat.getColor(activity, R.color.spotted_blue_light))
            }
            headerBinding.mapIv.load(R.drawable.header_map) {
                placeholder(R.color.grey_300)
            }
            // The time label is formatted from the item's instant.
            headerBinding.timeTv.text = TimeFormatter.formatTimeAgo(hEntry.instant, false, 0)
            headerBinding.moreBtn.setColorFilter(ContextCompat.getColor(activity, R.color.black_54_percent))


            val note2 = item.note!!


            bindNote(note2)
        }

        private fun bindNote(f: ModelMyFlirtsNote) {
            val tv = binding.noteTv
            val flirt = f.message!!
            val prefix = when (f.sex) {
                Sex.male -> {
                    "\u202F\u202F" + activity.resources.getString(R.string.fragment_flirts_flirt_he) + " "
                }
                else -> {
                    "\u202F\u202F" + activity.resources.getString(R.string.fragment_flirts_flirt_she) + " "
                }
            }
            val text = SpannableString(prefix + flirt)
            // Only character 0 is drawn as the quote icon.
            text.setSpan(CenteredDrawableSpan(quoteDrawable.value, false), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The range runs from 2 to prefix.length - 1, so it covers only the word, not the
            // characters around it. For example, a three-letter word gives a prefix of length 6
            // and a span from 2 to 5.
            text.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.grey_600)),
                2,
                prefix.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

            )

            text.setSpan(
                StyleSpan(Typeface.BOLD),
                2,
                prefix.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

            )
            tv.text = text

            // set status label
            val statusTv = binding.statusTv
            // Any other status leaves statusTv as this holder last set it.
            when (f.status) {
                "Denied" -> {
                    statusTv.setText(R.string.fragment_myflirts_status_denied)
                    statusTv.setBackgroundResource(R.drawable.my_notes_text_denied)
                    statusTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_close_18dp, 0, 0, 0)
                }
                "Pending" -> {
                    statusTv.setText(R.string.fragment_myflirts_status_pending)
                    statusTv.setBackgroundResource(R.drawable.my_notes_text_pending)
                    statusTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_access_time_white_18dp, 0, 0, 0)
                }
                "Posted" -> {
                    statusTv.setText(R.string.fragment_myflirts_status_posted)
                    statusTv.setBackgroundResource(R.drawable.my_notes_text_posted)
                    statusTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_white_18dp_container, 0, 0, 0)
                }
            }

            // set type
            if (f.type in arrayOf("general", "generalgps")) {
                binding.noteTypeTv.setTextColor(ContextCompat.getColor(activity, R.color.spotted_green_500))
                binding.noteTypeTv.setText(R.string.zenrenix_general)
            } else {
                binding.noteTypeTv.setTextColor(ContextCompat.getColor(activity, R.color.spotted_pink))
                binding.noteTypeTv.setText(R.string.zenrenix_personal)
            }


            // hide the reasons view by default
            binding.viewReasons.visibility = View.GONE
            binding.viewReasons.alpha = 0f

            return
        }
    }

    /**
     * Implemented by the host. It receives the tapped view, its item and an image view.
     */
    interface ItemClickListener {
        fun onItemClicked(view: View, entry: ModelMyFlirtsItem, selectedIcon: ImageView)
    }

    /**
     * A callback the host implements to reload the list.
     */
    interface RefreshCallback {
        fun onRefresh()
    }

}
