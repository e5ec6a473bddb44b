/*
 * Drives a RecyclerView stream of notes, explanation cards and ads out of Realm ModelHyperItemBase
 * records. loadData builds one query from DiscoveryPrefs, may insert a note_explanation record,
 * and works out pinnedIndex. It reports loading and counts through streamCommunicator, stores the
 * results in items_ and posts a full refresh. onCreateViewHolder turns a view type number into a
 * holder, and onBindViewHolder fills the shared location and time header before handing the row to
 * the holder's bind. Note rows write likes, hides and reports back to Realm, and every row of the
 * adapter shares likeInProgress and profilePictureChecked.
 */
package de.tallator.bibflirt.ui.main

import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import coil.load

import com.facebook.ads.AdOptionsView

import common.BaseRealmAdapter
import app.ui.hyper.DrawableSpan as CenteredImageSpan
import concurrency.AppDispatchers
import de.tallator.bibflirt.databinding.CellExplanationBinding
import de.tallator.bibflirt.databinding.CellFacebookAdBinding
import de.tallator.bibflirt.databinding.CellNoteBinding
import de.tallator.bibflirt.databinding.CellSpottedAdBinding
import de.tallator.bibflirt.databinding.StreamHeaderBinding

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.ModelResult
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperExplanation
import de.tallator.bibflirt.models.hyperlocal.ModelHyperExplanationDrawable
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.models.hyperlocal.ModelHyperZenreNix
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dialogs.InfoDialog
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs

import helpers.GsonProvider
import helpers.Handlers
import app.core.BaseUrlProvider
import helpers.Responses
import app.core.TimeFormatter
import helpers.Toasts
import kotterknife.bindView
import helpers.onClick

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults

import java.util.ConcurrentModificationException

import kotlinx.coroutines.launch

import okhttp3.internal.EMPTY_REQUEST

import common.ui.view.extensions.registerOnEventBusWhileAttached
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import settings.AppPrefs

import app.event.LikeChangeEvent as LikeChangedEvent
import app.event.StreamLoadedEvent as RefreshEvent
import shared.attrColor
import io.realm.kotlin.oneOf as equalToAny
import shared.resolveColorAttr
import timber.log.Timber

/**
 * init copies the constructor arguments into the fields below and then runs loadData, so those
 * fields must be assigned before that call. Writes (the explanation insert, likes, hides, reports)
 * go through the realm held by BaseRealmAdapter, while loadData reads through the realm it is
 * given.
 */
class NotesAdapter(activity: FragmentActivity, realm: Realm, config: ModelConfig, profile: ModelProfile, location: Location?, streamCommunicator: MainViewModel.StreamItemListener) : BaseRealmAdapter<ModelHyperItemBase, RecyclerView.ViewHolder>(realm) {

    val activity: FragmentActivity
    private val inflater: LayoutInflater
    private val config: ModelConfig
    private val profile: ModelProfile
    /**
     * Current position used for distance labels; only onBindViewHolder reads it, so a new value
     * shows once rows are rebound.
     */
    var location: Location?
    var pinnedIndex = 0
    /**
     * Reused output buffer for Location.distanceBetween, which writes the distance in metres to
     * index 0, so no array is allocated per bind.
     */
    private val distanceResult = FloatArray(1)
    val streamCommunicator: MainViewModel.StreamItemListener
    /**
     * The colours are resolved from the activity on first use, not at construction.
     */
    private val pinkColor by lazy { ContextCompat.getColor(activity, R.color.spotted_pink) }
    private val black54Color by lazy { ContextCompat.getColor(activity, R.color.black_54) }
    private val neutralColor by lazy { ContextCompat.getColor(activity, R.color.neutral_40) }
    /**
     * True during the first 10 sessions or within 3 days of login_time; it alone decides whether
     * hasHeader reports a header row.
     */
    private var sessionFresh = false
    /**
     * Adapter-wide: once a profile picture has been found it is not checked again for any row,
     * until the upload dialog's positive button sets this back to false.
     */
    private var profilePictureChecked = false
    /**
     * Adapter-wide guard set by like(); while it is true, every row's like button ignores taps.
     */
    internal var likeInProgress = false
    private val generalText by lazy { activity.resources.getText(R.string.zenrenix_general) }
    private val personalText by lazy { activity.resources.getText(R.string.zenrenix_personal) }
    /**
     * Every note row shares this one tinted drawable instance, both as the leading quote span and
     * in quoteIv.
     */
    private val quotesDrawable by lazy { AppCompatResources.getDrawable(activity, R.drawable.love_note_quotes)!!.apply { setTint(neutralColor) } }

    /**
     * Builds the stream query, stores the results in items_ and returns them. Side effects run in
     * this order: a possible explanation insert, pinnedIndex, a request for more items when fewer
     * than 3 are found, onItemsLoaded, onNewItemsCount, and last a posted notifyDataSetChanged.
     */
    fun loadData(realm: Realm): RealmResults<ModelHyperItemBase> {
        Timber.d("aloha: %s", "loadData realm adapter")
        val discoveryPrefs = DiscoveryPrefs.load()
        // Resulting condition: (type flirt AND the preference filters) OR type note_explanation OR
        // an own note, all of it OR either ad type. Conditions inside the inner group are joined
        // by AND.
        val query = realm.where(ModelHyperItemBase::class.java)
        query.beginGroup()
        query.equalTo("type", "flirt")
        query.beginGroup()
        // Each pair of preferences adds a filter only when exactly one of the two is on; both on
        // or both off add no condition. Example: showGeneral on and showPersonal off keeps
        // zenreNix.type general or generalgps.
        if (discoveryPrefs.showGeneral && !discoveryPrefs.showPersonal) {
            query.equalToAny("zenreNix.type", arrayOf("generalgps", "general"))
        } else if (!discoveryPrefs.showGeneral && discoveryPrefs.showPersonal) {
            query.equalTo("zenreNix.type", "personal")
        }
        if (discoveryPrefs.showWomen && !discoveryPrefs.showMen) {
            query.equalTo("gender", "female")
        } else if (!discoveryPrefs.showWomen && discoveryPrefs.showMen) {
            query.equalTo("gender", "male")
        }
        // With only seekingMen on, items whose for_gender is male are left out; with only
        // seekingWomen on, items whose for_gender is female are left out.
        if (discoveryPrefs.seekingMen && !discoveryPrefs.seekingWomen) {
            query.notEqualTo("for_gender", "male")
        } else if (!discoveryPrefs.seekingMen && discoveryPrefs.seekingWomen) {
            query.notEqualTo("for_gender", "female")
        }
        query.endGroup()
        query.or()
        query.equalTo("type", "note_explanation")
        query.or()
        query.equalTo("zenreNix.is_own", true)
        query.endGroup()
        query.or()
        query.equalToAny("type", arrayOf("fb_native_ad_notes", "spotted_notes_ad"))
        query.sort("sort_index")
        val items = query.findAll()
        // An explanation card is added only when this query found something and the base realm
        // holds no note_explanation record yet.
        if (items.size > 0) {
            val explanationQuery = this.realm.where(ModelHyperItemBase::class.java)
            explanationQuery.equalTo("type", "note_explanation")
            if (explanationQuery.count() == 0L) {
                var sortIndex: Long
                // The card's place is taken from item introPosition-1, or from the last item when
                // introPosition exceeds the count. Example: with sort_index values 10, 20, 30 and
                // introPosition 2, the item with 20 is picked.
                if (config.introPosition > items.size) {
                    sortIndex = items[items.size - 1]!!.sort_index
                } else {
                    sortIndex = items[config.introPosition - 1]!!.sort_index
                }
                // A zero sort_index at the chosen item skips the insert.
                if (sortIndex != 0L) {
                    val explanationItem = ModelHyperItemBase()
                    val explanation = ModelHyperExplanation()
                    val messageRes: Int
                    val titleRes: Int
                    when ("flirt") {
                        "flirt" -> {
                            explanationItem.type = "note_explanation"
                            explanation.drawables.add(ModelHyperExplanationDrawable(5, "[paper_plane]"))
                            titleRes = R.string.notes_explanation_title
                            messageRes = R.string.notes_explanation
                        }
                        "map" -> {
                            explanationItem.type = "map_explanation"
                            titleRes = R.string.map_explanation_title
                            messageRes = R.string.map_explanation
                        }
                        else -> throw RuntimeException("flirt is not a valid type.")
                    }
                    explanation.message = activity.resources.getString(messageRes)
                    explanation.title = activity.resources.getString(titleRes, "")
                    // The card gets one more than the chosen item, so with the ascending sort it
                    // follows that item: 20 becomes 21 and sorts between 20 and 30.
                    sortIndex++
                    explanationItem.sort_index = sortIndex
                    explanationItem.explanation = explanation
                    // A uri derived from the message text gives the card a fixed getItemId across
                    // reloads.
                    explanationItem.uri = explanation.message.hashCode().toString()
                    this.realm.executeTransaction { it.insertOrUpdate(explanationItem) }
                }
            }
        }
        Timber.d("aloha: no toast %s items", items.size)
        val prefs = AppPrefs.get()
        // With Long.MIN_VALUE as the default, every sort_index passes the check below when no
        // value is stored.
        val oldestDate = prefs.getLong("oldest_sort_index", Long.MIN_VALUE)
        pinnedIndex = 0
        // Scans from the end down to index 1, so index 0 is never chosen. With values 5, 10, 15,
        // 20 and a stored 12, the loop stops at i = 3.
        for (i in items.size - 1 downTo 1) {
            if (items[i]!!.sort_index >= oldestDate) {
                pinnedIndex = i
                break
            }
        }
        // Fewer than 3 results ask the listener for more before loading is reported.
        if (items.size < 3) {
            streamCommunicator.requestMoreItems()
        }
        // walks the results once and fails if they change meanwhile
        val before = items.size
        val last = items.lastIndex
        if (last >= 0) for (i in items.indices) {
            if (items.size != before) throw ConcurrentModificationException()
            val item = items[i]!!
            item.type == "flirt"
            if (i == last) {
                break
            }
        }
        streamCommunicator.onItemsLoaded()
        // Repeats the flirt-type preference filters, without the explanation, own-note and ad
        // alternatives, for the count passed to onNewItemsCount.
        val query2 = realm.where(ModelHyperItemBase::class.java)
        query2.equalTo("type", "flirt")
        if (discoveryPrefs.showGeneral && !discoveryPrefs.showPersonal) {
            query2.equalToAny("zenreNix.type", arrayOf("generalgps", "general"))
        } else if (!discoveryPrefs.showGeneral && discoveryPrefs.showPersonal) {
            query2.equalTo("zenreNix.type", "personal")
        }
        if (discoveryPrefs.showWomen && !discoveryPrefs.showMen) {
            query2.equalTo("gender", "female")
        } else if (!discoveryPrefs.showWomen && discoveryPrefs.showMen) {
            query2.equalTo("gender", "male")
        }
        if (discoveryPrefs.seekingMen && !discoveryPrefs.seekingWomen) {
            query2.notEqualTo("for_gender", "male")
        } else if (!discoveryPrefs.seekingMen && discoveryPrefs.seekingWomen) {
            query2.notEqualTo("for_gender", "female")
        }
        val max = query2.max("sort_index")
        query2.greaterThan("sort_index", if (max != null) max as Long else Long.MIN_VALUE)
        val difference = query2.count().toInt()
        if (items.isNotEmpty() && items.isNotEmpty()) {
            streamCommunicator.onNewItemsCount(difference)
        }
        items_ = items
        // The refresh is posted through Handlers.main instead of being called directly, so it runs
        // after loadData has returned, including the call made from init.
        Handlers.main.post { notifyDataSetChanged() }
        return items
    }

    /**
     * Order matters: loadData reads activity, config and streamCommunicator, so they are assigned
     * before it runs.
     */
    init {
        this.activity = activity
        this.inflater = activity.layoutInflater
        this.config = config
        this.profile = profile
        this.location = location
        this.streamCommunicator = streamCommunicator
        prepareData()

        val prefs = AppPrefs.get()
        // A missing login_time defaults to Long.MAX_VALUE, which makes the difference negative, so
        // the session counts as fresh.
        if (prefs.getInt("count_sessions", 0) <= 10 ||
                System.currentTimeMillis() - prefs.getLong("login_time", Long.MAX_VALUE) <= 3L * 24 * 60 * 60 * 1000) { //less than 3 days ago
            sessionFresh = true
        }

        items_ = loadData(realm)
    }

    /**
     * Stable ids come from the uri's hashCode. A missing item or a null uri falls back to the
     * position, which does not stay the same when rows move.
     */
    override fun getItemId(position: Int): Long {
        var item = getItem(position)
        if (item == null) {
            return position.toLong()
        }

        if (item.uri != null) {
            return item.uri.hashCode().toLong()
        }

        return position.toLong()
    }

    override fun hasHeader(): Boolean {
        return sessionFresh
    }

    override fun onDataChanged() {}

    /**
     * Maps view type numbers to holders: 0 is the header, 3 a note, 5 and 7 explanation cards, 8
     * and 9 ads. Any other number throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> HeaderHolder(StreamHeaderBinding.inflate(inflater, parent, false))
            3 -> ZenreNixHolder(CellNoteBinding.bind(inflater.inflate(R.layout.cell_note, parent, false)))
            5 -> MapExplanationHolder(CellExplanationBinding.inflate(inflater, parent, false))
            7 -> FlirtExplanationHolder(CellExplanationBinding.inflate(inflater, parent, false))
            8 -> AdHolder(CellFacebookAdBinding.inflate(inflater, parent, false))
            9 -> SpottedAdHolder(CellSpottedAdBinding.inflate(inflater, parent, false))
            else -> throw RuntimeException("%s is not a valid view type".format(viewType))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header row and holders outside BaseNoteHolder are not bound here; every other row
        // non-null asserts its item.
        if (!(hasHeader() && position < 1) && holder is BaseNoteHolder) {
            val item = getItem(position)!!
            val itemLocation = item.location
            // Header fields are filled only for items with a location, and the place label only
            // for note rows.
            if (itemLocation != null) {
                if (holder is ZenreNixHolder) {
                    val currentLocation = location
                    // Distance labels apply only to generalgps notes when the current location is
                    // known; otherwise the location title is shown in light blue.
                    if (currentLocation != null && item.zenreNix!!.type == "generalgps") {
                        Location.distanceBetween(currentLocation.latitude, currentLocation.longitude,
                                itemLocation.latitude, itemLocation.longitude,
                                distanceResult)

                        // Reset on every bind, because a recycled holder may still carry the light
                        // blue colour from the other branch.
                        holder.cityTv.setTextColor(ContextCompat.getColor(activity, R.color.black_54))

                        // Thresholds are in metres: up to 2000 shows the closer text, up to 10000
                        // the close-to-you text, and anything farther the city. Example: 5000 m
                        // gives close-to-you.
                        if (distanceResult[0] <= 2000f) {
                            holder.cityTv.setText(R.string.compose_friends_location_default_closer)
                        } else if (distanceResult[0] <= 10000f) {
                            holder.cityTv.setText(R.string.zenrenix_closetoyou)
                        } else {
                            holder.cityTv.text = itemLocation.city
                        }
                    } else {
                        holder.cityTv.text = itemLocation.title
                        holder.cityTv.setTextColor(ContextCompat.getColor(activity, R.color.spotted_light_blue))
                    }
                    holder.timeTv.text = TimeFormatter.formatLastSeenWithDistance(item.instant, false, 0)
                }
                holder.mapIv.load(R.drawable.header_map) {
                    placeholder(R.color.neutral_80)
                }
            }
            // Holder-specific binding runs after the shared header fields are set.
            holder.bind(item, position)
        }
    }

    class HeaderHolder(binding: StreamHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.titleTv.setText(R.string.stream_notes)
        }
    }

    /**
     * bindView looks views up by id in the row, so each layout used with a subclass needs mapIv,
     * cityTv, timeTv and moreBtn. init reads moreBtn at construction.
     */
    abstract inner class BaseNoteHolder(group: ViewGroup) : RecyclerView.ViewHolder(group) {
        val mapIv: ImageView by bindView(R.id.mapIv)
        val cityTv: TextView by bindView(R.id.cityTv)
        val timeTv: TextView by bindView(R.id.timeTv)
        val moreBtn: ImageButton by bindView(R.id.moreBtn)
        abstract fun bind(item: ModelHyperItemBase, position: Int)

        init {
            moreBtn.setColorFilter(black54Color)
        }
    }

    abstract inner class BaseExplanationHolder(val binding: CellExplanationBinding) : BaseNoteHolder(binding.root) {
        /**
         * Replaces the first occurrence of each drawable placeholder in the message with a centred
         * image span. A placeholder absent from the message is logged and skipped, and one with no
         * entry in drawableRes makes getValue throw. The card title goes into cityTv.
         */
        override fun bind(item: ModelHyperItemBase, position: Int) {
            val explanation = item.explanation!!
            val message = explanation.message
            var spannableString = SpannableString(message)
            for (d in explanation.drawables) {
                var start = message.indexOf(d.placeholder)
                if (start == -1) {
                    Timber.w("placeholder missing? %s; %s; %s", d.placeholder, d.id, message)
                    continue
                }
                val drawable = AppCompatResources.getDrawable(activity, ModelHyperExplanationDrawable.drawableRes.getValue(d.placeholder))!!
                spannableString.setSpan(CenteredImageSpan(drawable), start, start + d.placeholder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.explanationTv.setText(spannableString)

            cityTv.setText(explanation.title)
        }

        init {
            // Explanation cards show no menu and no time, and always the same header map image.
            binding.header.moreBtn.visibility = View.GONE
            binding.header.timeTv.visibility = View.GONE
            binding.header.mapIv.load(R.drawable.header_map) {
                placeholder(R.color.neutral_80)
            }
        }
    }

    inner class FlirtExplanationHolder(binding: CellExplanationBinding) : BaseExplanationHolder(binding) {
    }

    inner class MapExplanationHolder(binding: CellExplanationBinding) : BaseExplanationHolder(binding) {
    }

    inner class AdHolder(val binding: CellFacebookAdBinding) : BaseNoteHolder(binding.root) {
        /**
         * Returns early when there is no ad for adPosition, the ad is not loaded, adIdTv already
         * shows this ad's id, or either text is null. The id check keeps a rebind of the same ad
         * from registering it again.
         */
        override fun bind(item: ModelHyperItemBase, position: Int) {
            val nativeAd = streamCommunicator.getNativeAd(item.adPosition) ?: return

            if (!nativeAd.isAdLoaded)
                return

            if (binding.adIdTv.text == nativeAd.id) {
                return
            }

            var socialContext = nativeAd.adSocialContext
            var body = nativeAd.adBodyText

            if (socialContext == null || body == null) {
                Timber.d("AdSocialContext == null || AdBody == null")
                return
            }

            // Texts starting with http or www are blanked.
            if (socialContext.startsWith("http") || socialContext.startsWith("www")) {
                socialContext = ""
            }
            if (body.startsWith("http") || body.startsWith("www")) {
                body = ""
            }
            // The shorter text becomes the title. Example: social context "Free" and body "Try it
            // today" put "Free" in the title; equal lengths put the body first.
            if (socialContext.length < body.length) {
                binding.adTitleTv.setText(socialContext)
                binding.adBodyTv.setText(body)
            } else {
                binding.adTitleTv.setText(body)
                binding.adBodyTv.setText(socialContext)
            }

            binding.adIdTv.setText(nativeAd.id)

            binding.adCallToActionBtn.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            binding.adCallToActionBtn.text = nativeAd.adCallToAction
            binding.adSponsoredTv.setText(nativeAd.sponsoredTranslation)

            val advertiser = nativeAd.advertiserName ?: ""

            // A blank or whitespace-only advertiser name falls back to the sponsored label.
            if (TextUtils.getTrimmedLength(advertiser) > 0) {
                binding.adAdvertiserTv.text = advertiser
            } else {
                binding.adAdvertiserTv.text = nativeAd.sponsoredTranslation
            }

            // A failure here is logged and does not stop the rest of the bind.
            try {
                nativeAd.registerViewForInteraction(binding.card, binding.adMediaView, binding.adIconView)
            } catch (t: Throwable) {
                Timber.e(t, "%s, %s, %s, %s", nativeAd.advertiserName, nativeAd.advertiserName, nativeAd.id, nativeAd.placementId)
            }

            // The container is cleared first, so a recycled holder gets an AdOptionsView for the
            // ad it now shows.
            binding.adOptionsContainer.removeAllViews()
            if (binding.adOptionsContainer.childCount == 0) {
                var adOptionsView = AdOptionsView(activity, nativeAd, null)
                binding.adOptionsContainer.addView(adOptionsView)
            }
        }

        init {
            // Flattens the card so the ad lies flush in the list, with no elevation, radius or
            // margins.
            binding.card.setCardElevation(0f)
            binding.card.radius = 0f
            binding.card.layoutParams = (binding.card.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(0, 0, 0, 0) }
        }
    }

    inner class SpottedAdHolder(val binding: CellSpottedAdBinding) : BaseNoteHolder(binding.root) {

        override fun bind(item: ModelHyperItemBase, position: Int) {
            val spottedAd = item.spottedAd
            // A missing spottedAd leaves the row as it was last bound.
            if (spottedAd == null) {
                Timber.w("No advertisement? ¯\\_(ツ)_/¯")
                return
            }

            binding.adTitle.setText(spottedAd.title)
            binding.adBody.setText(spottedAd.text)
            binding.adIcon.load(spottedAd.header_image_url)

            // Video keeps the image slot INVISIBLE, so it still takes space, and starts playback
            // on bind. Image and text both show picture_url and remove the video container. Any
            // other content type leaves the visibilities as the previous bind set them.
            when (spottedAd.content_type) {
                "video" -> {
                    binding.adImage.visibility = View.INVISIBLE
                    binding.adVideoContainer.visibility = View.VISIBLE
                    binding.adVideo.setVideoPath(spottedAd.video_url)
                    binding.adVideo.requestFocus()
                    binding.adVideo.start()
                }
                "image" -> {
                    binding.adImage.visibility = View.VISIBLE
                    binding.adVideoContainer.visibility = View.GONE
                    binding.adImage.load(spottedAd.picture_url)
                }
                "text" -> {
                    binding.adImage.visibility = View.VISIBLE
                    binding.adVideoContainer.visibility = View.GONE
                    binding.adImage.load(spottedAd.picture_url)
                }
            }

            binding.adCta.text = spottedAd.button_title
        }

        init {
            binding.root.setCardElevation(0f)
            binding.root.radius = 0f
            binding.root.layoutParams = (binding.root.layoutParams as ViewGroup.MarginLayoutParams).apply { setMargins(0, 0, 0, 0) }

        }
    }

    /** The note row under the name that noteVoteUp uses. */
    typealias ViewHolderNote = ZenreNixHolder

    /**
     * Note row: bind draws likes, text and labels through a reused ConstraintSet. The click
     * handlers set up in init act on the item and note that bind last stored, so they need bind to
     * have run first.
     */
    inner class ZenreNixHolder(val binding: CellNoteBinding) : BaseNoteHolder(binding.root) {

        /**
         * Avatar slots in order. bind fills them from the reversed votes list, so the last vote
         * lands in likeIv1.
         */
        val likeIvs = arrayOf(binding.likeIv1, binding.likeIv2, binding.likeIv3, binding.likeIvMe)
        lateinit var item: ModelHyperItemBase
        lateinit var note: ModelHyperZenreNix
        /**
         * Cloned from the row layout in init and reused for every bind. Its settings persist
         * between binds, which is why bind sets each visibility it depends on.
         */
        val constraintSet = ConstraintSet()

        /** The adapter this note cell belongs to. */
        val adapter: NotesAdapter get() = this@NotesAdapter

        init {
            // The holder listens on the default EventBus while its row is attached.
            binding.root.registerOnEventBusWhileAttached(this)
        }

        override fun bind(item: ModelHyperItemBase, position: Int) {
            this.item = item
            this.note = item.zenreNix!!

            // All avatars start hidden, so a recycled row shows none from its previous note.
            for (likeIv in likeIvs) {
                constraintSet.setVisibility(likeIv.id, View.GONE)
            }

            binding.likesTv.text = activity.resources.getQuantityString(R.plurals.note_likes_count2,
                    note.like_count, note.like_count)

            // With no likes and no own vote, the count line and its spacer are hidden.
            if (note.like_count + note.voted == 0) {
                constraintSet.setVisibility(R.id.space, View.GONE)
                constraintSet.setVisibility(R.id.likesTv, View.GONE)
            } else {

                constraintSet.setVisibility(R.id.space, View.VISIBLE)
                constraintSet.setVisibility(R.id.likesTv, View.VISIBLE)

                for ((index, vote) in note.votes.reversed().withIndex()) {

                    constraintSet.setVisibility(likeIvs[index].id, View.VISIBLE)
                    likeIvs[index].load(BaseUrlProvider.parseUrl(vote.profile_picture))
                }
            }

            // Liked or own notes colour the count pink, hide the like button and likeIv2, and show
            // the user's own avatar.
            if (note.voted == 1 || note.is_own) {
                binding.likesTv.setTextColor(pinkColor)

                constraintSet.setVisibility(R.id.likeBtn, View.GONE)
                constraintSet.setVisibility(R.id.likeIv2, View.GONE)
                constraintSet.setVisibility(R.id.likeIvMe, View.VISIBLE)
            } else {
                // colorOnSurface counts as missing only when both -1 and 0 come back as the
                // not-found value. Without colorOnSurface the bind fails rather than using a
                // wrong colour.
                val onSurfaceColor = activity.resolveColorAttr(R.attr.colorOnSurface, -1)
                if (onSurfaceColor == -1 && activity.resolveColorAttr(R.attr.colorOnSurface, 0) == 0) {
                    throw IllegalStateException("colorOnSurface could not be loaded")
                }
                binding.likesTv.setTextColor(onSurfaceColor)
                constraintSet.setVisibility(R.id.likeBtn, View.VISIBLE)
                constraintSet.setVisibility(R.id.likeIvMe, View.GONE)

                // like() scales the button by +10 (from 1 to 11) and fades it to 0, so a recycled
                // row must restore alpha and scale.
                binding.likeBtn.alpha = 1f
                binding.likeBtn.scaleX = 1f
                binding.likeBtn.scaleY = 1f
            }

            // All the visibility changes above take effect together here.
            constraintSet.applyTo(binding.root)

            val message = note.message!!
            // The prefix is two narrow no-break spaces, the he or she word and a space; any sex
            // other than male gets the she word.
            val prefix = when (note.sex) {
                Sex.male -> "\u202f\u202f" + activity.resources.getText(R.string.fragment_flirts_flirt_he) + " "
                else -> "\u202f\u202f" + activity.resources.getText(R.string.fragment_flirts_flirt_she) + " "
            }
            binding.noteTv.text = SpannableString(prefix + message).apply {
                // The quotes image replaces the first character; colour and bold cover index 2 up
                // to the end of the word. Example: a three-letter word gives a prefix length of 6
                // and spans from 2 to 5.
                setSpan(CenteredImageSpan(quotesDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.neutral_40)), 2, prefix.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), 2, prefix.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            binding.quoteIv.setImageDrawable(quotesDrawable)


            binding.header.newlyMetTv.isVisible = note.isNew
            timeTv.isVisible = !note.isNew
            binding.replySpeedTv.isVisible = note.fast_replies

            // general and generalgps notes get the green general label; every other type gets the
            // pink personal one.
            if (note.type == "general" || note.type == "generalgps") {
                binding.noteTypeTv.setTextColor(ContextCompat.getColor(activity, R.color.spotted_green_50))
                binding.noteTypeTv.text = generalText
            } else {
                binding.noteTypeTv.setTextColor(pinkColor)
                binding.noteTypeTv.text = personalText
            }

            binding.actionBtn.isVisible = !note.is_own
        }

        init {
            // Must run before any bind, so the reused set starts from the layout's constraints.
            constraintSet.clone(binding.root)
            try {
                binding.header.root.onClick { binding.header.moreBtn.performClick() }
            } catch (e: Exception) {
                Timber.e(e)
            }
            // The own avatar is loaded once per holder, from the profile at creation, not on each
            // bind.
            profile.profilepicturepath?.let { binding.likeIvMe.load(BaseUrlProvider.parseUrl(it)) }
            binding.header.newlyMetTv.setText(R.string.header_new_note)

            binding.header.moreBtn.onClick {
                PopupMenu(activity, binding.header.moreBtn).apply {
                    menuInflater.inflate(R.menu.popup_notes, menu)
                    setOnMenuItemClickListener { menuItem ->
                        activity.lifecycleScope.launch { NoteMenuActionCoroutine2(menuItem, this@ZenreNixHolder)(this) }
                        true
                    }

                }.show()
            }

            binding.actionBtn.onClick {
                // Without a profile picture, the upload dialog shows once for this holder and the
                // click stops. Later clicks also stop while dialogShown stays true. The dialog's
                // positive button resets profilePictureChecked, so the next click checks again.
                if (!profilePictureChecked) {
                    profilePictureChecked = profile.hasProfilePicture()
                    if (!profilePictureChecked && !dialogShown) {
                        val builder = InfoDialog.Builder(activity).apply {
                            title = R.string.replylovenote_upload_profilepicture
                            stateIcon = R.drawable.ic_warning_32dp
                            titleTextColor = R.color.warning_red
                            positiveButton = true
                            positiveButtonText = R.string.activity_dejavu_wink_picture_upload_now
                            positiveButtonClick = { profilePictureChecked = false }
                            negativeButtonClick = ClearFlagAction(this@ZenreNixHolder)
                        }
                        val dialog = builder.build()
                        app.dialog.DialogShower.showUnlessFinishing(builder.context, dialog, builder.context.supportFragmentManager)
                        dialogShown = true
                        return@onClick
                    } else if (dialogShown) {
                        return@onClick
                    }
                }
                // hideNote or report may have deleted the note from Realm, so it is checked before
                // its fields are read.
                if (!RealmObject.isValid(note)) {
                    app.core.showToast(R.string.misc_error)
                    return@onClick
                }
                // A nonzero chat_id opens the existing chat; otherwise progress is shown and the
                // reply screen opens from a coroutine.
                if (note.chat_id != 0) {
                    val chatId = note.chat_id
                    if (!activity.isFinishing) {
                        ChatActivity.ChatStarter.startChat(activity, chatId)

                    }
                } else {
                    val noteId = note.id
                    streamCommunicator.showProgress()
                    activity.lifecycleScope.launch {
                        openReply(noteId)
                    }
                }
            }

            binding.likeBtn.onClick {
                Timber.d("voteUpIv 1")
                // While any row's like is in flight, the tap is ignored.
                if (likeInProgress) {
                    return@onClick
                }
                Timber.d("voteUpIv 2")

                val prefs = AppPrefs.get()
                // Once the first like has been acknowledged, likes go straight through. Before
                // that, the explanatory dialog is shown once for this holder, and its buttons
                // decide what happens next.
                if (prefs.getBoolean("already_liked_note", false)) {
                    like()
                } else if (!dialogShown) {
                    dialogShown = true
                    val builder = InfoDialog.Builder(activity).apply {
                        title = R.string.dialog_first_like_text
                        stateIcon = R.drawable.ic_like_heart_white_32dp
                        contentTextColor = R.color.white
                        backgroundColor = this@onClick.attrColor(R.attr.colorPrimary)
                        positiveButton = true
                        positiveButtonText = R.string.dialog_first_upvote_positive_msg
                        positiveButtonClick = MarkNoteLikedAction2(this@ZenreNixHolder, prefs)
                        negativeButtonClick = ClearPendingFlagAction(this@ZenreNixHolder)
                    }
                    val dialog = builder.build()
                    app.dialog.DialogShower.showUnlessFinishing(builder.context, dialog, builder.context.supportFragmentManager)
                }
            }

            likeIvs.forEach { it.onClick { openLikesDetails() } }

            binding.likesTv.onClick { openLikesDetails() }
        }

        /**
         * Opens the likes list with the note's uri, id and votes, and whether the user voted; a
         * deleted note shows an error toast instead.
         */
        fun openLikesDetails() {
            if (RealmObject.isValid(note)) {
                LikesDetailsActivity.Launcher.startActivity(activity, note.uri, note.id, note.votes, note.voted == 1, true)
            } else {
                app.core.showToast(R.string.misc_error)
            }
        }

        /**
         * A zero id or a finishing activity opens nothing. The id is sent under both key_id and
         * key_flirt_id, and a personal note maps to type reconnect while every other type maps to
         * socialize.
         */
        fun openReply(flirtId: Int) {
            if (!activity.isFinishing && flirtId != 0) {
                val intent = Intent(activity, NoteReplyActivity::class.java)
                intent.putExtra("key_id", flirtId)
                intent.putExtra("key_flirt_id", flirtId)
                intent.putExtra("key_source", "nearby")
                if ("personal" == note.type) {
                    intent.putExtra("type", "reconnect")
                } else {
                    intent.putExtra("type", "socialize")
                }
                intent.putExtra("key_flirtmessage", note.message)
                intent.putExtra("KEY_FLIRT_GENDER", note.gender)
                activity.startActivity(intent)
            }
        }

        suspend fun report() {
            if (!RealmObject.isValid(item)) {
                Toasts.make(0, "Couldn't perform report. Please try again later").show()
                return
            }
            // The uri is read before the local delete, because a deleted Realm object can no
            // longer be read.
            val uri = item.uri
            // Only a managed item is deleted locally, followed by a refresh event; the server
            // report is sent either way.
            if (RealmObject.isManaged(item)) {
                realm.executeTransaction { RealmObject.deleteFromRealm(item) }
                EventBus.getDefault().post(RefreshEvent(3))
            }
            val response = MyRetrofit.api.reportSpam(uri, EMPTY_REQUEST)
            // A 204 means success. Otherwise the body, or the error body parsed as ModelResult,
            // supplies the message, and an unreadable error throws IllegalStateException carrying
            // the response text.
            if (response.raw().code == 204) {
                app.core.showToast(R.string.stream_report_spam)
            } else {
                val result = response.body() ?: try {
                    checkNotNull(GsonProvider.get().fromJson(Responses.readErrorBody(response), ModelResult::class.java))
                } catch (t: Throwable) {
                    val errorMessage = try {
                        response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                    } catch (e: Throwable) {
                        throw IllegalStateException("couldn't read error from response:$response", e)
                    }
                    throw IllegalStateException(errorMessage, t)
                }
                Toasts.make(0, result.result).show()
            }
        }

        /**
         * Marks the note as voted in Realm before any server call, then animates the row over 600
         * ms and rebinds it when the button animation ends.
         */
        fun like() {
            if (!RealmObject.isValid(note)) {
                app.core.showToast(R.string.misc_error)
            } else {
                likeInProgress = true
                realm.executeTransaction { note.voted = 1 }
                val transition: TransitionSet = AutoTransition()
                transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
                transition.setDuration(600L)
                TransitionManager.beginDelayedTransition(binding.root, transition)
                constraintSet.applyTo(binding.root)
                // scaleXBy adds to the current scale, so a button at 1 grows to 11 while fading
                // out.
                val animator = binding.likeBtn.animate().scaleXBy(10f).scaleYBy(10f)
                        .setInterpolator(androidx.interpolator.view.animation.FastOutSlowInInterpolator()).alpha(0f).setDuration(600L)

                animator.withEndAction { notifyItemChanged(adapterPosition) }
                try {
                    // RecyclerView throws IllegalStateException when told of changes during layout
                    // or scrolling; that case is logged.
                    notifyDataSetChanged()
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                }
                // The like is posted from a coroutine launched here (noteVoteUp), which clears
                // likeInProgress, not when the animation ends. It runs on the main thread: a failed
                // like shows a toast and dismisses the note.
                activity.lifecycleScope.launch { noteVoteUp(this@ZenreNixHolder, this@NotesAdapter) }
            }
        }

        /** The note this row shows, and dismissing it from the list (for noteVoteUp). */
        fun currentNote() = note
        fun dismissNote() = hideNote()

        /**
         * Checks that note is still valid but deletes its parent item, then refreshes the whole
         * list.
         */
        fun hideNote() {
            if (!RealmObject.isValid(note)) {
                app.core.showToast(R.string.misc_error)
            } else {
                realm.executeTransaction { RealmObject.deleteFromRealm(item) }
                notifyDataSetChanged()
            }
        }

        /**
         * Runs on the main thread for each like event while the row is attached. Only the row
         * whose note has the event's uri marks it voted and rebinds.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLikeChanged(event: LikeChangedEvent) {
            if (event.uri == note.uri) {
                realm.executeTransaction { note.voted = 1 }
                notifyItemChanged(adapterPosition)
            }
        }

        /**
         * Per holder, and shared by the profile picture and first-like dialogs: once either dialog
         * has been shown from this row, neither shows again from it while this stays true.
         */
        var dialogShown = false
    }

}
