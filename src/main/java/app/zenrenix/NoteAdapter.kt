/*
 * Shows the notes stream in a RecyclerView: note cards, explanation cards, two kinds of ad cells
 * and an optional header, all read from one live Realm query. loadData builds the filtered, sorted
 * results, adds an explanation item to Realm the first time, and works out the first-unread
 * position and the ad and stream callbacks. onCreateViewHolder maps each view type to a holder
 * class, and onBindViewHolder fills the shared header row before handing off to each holder's
 * bind. The note holders share adapter-wide state: isDeleting and profilePictureChecked gate
 * clicks on every row, and the lazy colours, texts and quote drawable are created once and reused.
 */
package app.zenrenix

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import coil.imageLoader
import coil.request.ImageRequest
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAd
import com.google.android.material.color.MaterialColors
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
import de.tallator.bibflirt.ui.main.MainViewModel
import de.tallator.bibflirt.ui.notes.LikesDetailsActivity
import de.tallator.bibflirt.ui.notes.reply.NoteReplyActivity
import de.tallator.bibflirt.utils.DiscoveryPrefs
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import java.util.ConcurrentModificationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import okhttp3.internal.EMPTY_REQUEST
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.RealmAdapter
import app.ui.CenteredDrawableSpan
import app.binding.CellExplanationBinding
import app.binding.CellFbAdBinding
import app.binding.HintBinding
import app.binding.ProfileCardBinding
import app.binding.SpottedAdCellBinding
import app.dialog.GeneralDialogFragment
import events.LikeChangedEvent
import events.StreamUpdateEvent
import helpers.DialogManager
import settings.AppPrefs
import timber.log.Timber
import toast.ToastUtils
import app.util.ApiUrls
import app.util.ClickThrottle
import utils.JsonUtils
import app.util.TimeFormatter
import utils.bindView
import utils.errorBodyString
import utils.mainHandler

/**
 * The location is kept in a var and read on every bind to give nearby wording for generalgps
 * notes. The viewModel gets the ad and stream callbacks raised by loadData and is the source of
 * native ads.
 */
class NoteAdapter(
    private val activity: FragmentActivity,
    realm: Realm,
    private val config: ModelConfig,
    private val profile: ModelProfile,
    private var location: Location?,
    private val viewModel: MainViewModel.AdListCallbacks
) : RealmAdapter<ModelHyperItemBase, RecyclerView.ViewHolder>(realm) {

    /**
     * A one-element buffer reused on each bind, because Location.distanceBetween writes the
     * distance in metres into index 0 rather than returning it.
     */
    private val distanceResults = FloatArray(1)
    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * Decided once in init and returned by hasHeader, so the header row stays or stays away for
     * the adapter's whole life.
     */
    private var showPromo = false
    /**
     * Once set by openReplyOrMenu, onLikeClick on every note row does nothing while this is true.
     */
    var isDeleting = false
    /**
     * The lazy values use LazyThreadSafetyMode.NONE, which does no locking, so they are meant to
     * be first read on one thread (the UI thread that binds rows).
     */
    private val pinkColor by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getColor(activity, R.color.spotted_pink)
    }
    private val black54Color by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getColor(activity, R.color.black_54_percent)
    }
    private val grey700Color by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getColor(activity, R.color.grey_700)
    }
    /**
     * Shared by all note holders: once a reply click finds a profile picture, later reply clicks
     * on any row skip the check.
     */
    var profilePictureChecked = false
    private val generalText: CharSequence by lazy(LazyThreadSafetyMode.NONE) {
        activity.resources.getText(R.string.zenrenix_general)
    }
    private val personalText: CharSequence by lazy(LazyThreadSafetyMode.NONE) {
        activity.resources.getText(R.string.zenrenix_personal)
    }
    /**
     * One tinted drawable instance, used both in the message span and in quoteIv of every note
     * row.
     */
    private val quoteDrawable: Drawable by lazy(LazyThreadSafetyMode.NONE) {
        val d = AppCompatResources.getDrawable(activity, R.drawable.love_note_quotes)!!
        d.setTint(grey700Color)
        d
    }
    /**
     * Set by loadData to the position of the oldest item still at or above the stored
     * oldest_sort_index, or 0 if none is found.
     */
    var firstUnreadIndex = 0

    init {
        // Stable ids are taken from getItemId, which hashes each item's uri.
        setHasStableIds(true)
        val p = AppPrefs.preferences()
        val request: Int = p.getInt("count_sessions", 0)
        val loginTime = p.getLong("login_time", Long.MAX_VALUE)
        // The header shows for users with at most 10 sessions, or within three days of login_time.
        // If login_time is missing, the default Long.MAX_VALUE makes the time difference negative,
        // which counts as a recent login.
        if (request <= 10 || System.currentTimeMillis() - loginTime <= TimeUnit.DAYS.toMillis(3)) {
            showPromo = true
        }
        // loadData also posts a notifyDataSetChanged, so the first draw happens after construction
        // ends.
        results = loadData(realm)
    }

    /**
     * Returns a live result set and assigns it to results. On the way it may insert the
     * explanation item, sets firstUnreadIndex and latestSortIndex, and calls refreshAds,
     * onStreamEnd and setInitial on the view model.
     */
    fun loadData(realm: Realm): RealmResults<ModelHyperItemBase> {
        Timber.d("aloha: %s", "loadData realm adapter")
        val filter = DiscoveryPrefs.get()
        val query = realm.where(ModelHyperItemBase::class.java)
        // The query has the form (flirt AND filters) OR note_explanation OR own note, then OR
        // either ad type, so explanations, own notes and ads are never hidden by the discovery
        // filters.
        query.beginGroup()
        query.equalTo("type", "flirt")
        query.beginGroup()
        // Each filter pair only narrows when exactly one side is on. Both on or both off adds no
        // condition for that pair.
        if (filter.showGeneral && !filter.showPersonal) {
            query.`in`("zenreNix.type", arrayOf("generalgps", "general"))
        } else if (!filter.showGeneral && filter.showPersonal) {
            query.equalTo("zenreNix.type", "personal")
        }
        if (filter.showWomen && !filter.showMen) {
            query.equalTo("gender", Sex.female.name)
        } else if (!filter.showWomen && filter.showMen) {
            query.equalTo("gender", Sex.male.name)
        }
        // notEqualTo rather than equalTo, so with showForWomen alone, notes for women and notes
        // with any other for_gender value still match, and only for_gender male is excluded.
        if (filter.showForWomen && !filter.showForMen) {
            query.notEqualTo("for_gender", Sex.male.name)
        } else if (!filter.showForWomen && filter.showForMen) {
            query.notEqualTo("for_gender", Sex.female.name)
        }
        query.endGroup()
        query.or()
        query.equalTo("type", "note_explanation")
        query.or()
        query.equalTo("zenreNix.is_own", true)
        query.endGroup()
        query.or()
        query.`in`("type", arrayOf("fb_native_ad_notes", "spotted_notes_ad"))
        // Descending order puts the highest sort_index first, so the newest items lead and later
        // positions are older.
        query.sort("sort_index", Sort.DESCENDING)

        val items = query.findAll()

        if (items.size > 0) {
            // This checks the adapter's realm across the whole table, unfiltered, so one
            // explanation ever stored stops any further insertion.
            if (this.realm.where(ModelHyperItemBase::class.java)
                    .equalTo("type", "note_explanation").count() == 0L
            ) {
                // introPosition is used as a one-based slot. Example: five items with sort_index
                // 90, 80, 70, 60, 50 and introPosition 3 take 70. The explanation gets 71 and so
                // sorts just before 70, at the third position. A position past the end takes the
                // last item's index.
                val newSortIndex = if (config.introPosition > items.size) {
                    items[items.size - 1]!!.sort_index
                } else {
                    items[config.introPosition - 1]!!.sort_index
                }
                // A sort_index of 0 at the chosen slot means no explanation is inserted in this
                // pass.
                if (newSortIndex != 0L) {
                    val explanationItem = ModelHyperItemBase()
                    val explanation = ModelHyperExplanation()
                    val type = "flirt"
                    // type is fixed to "flirt", so the notes explanation with one paper-plane
                    // drawable placeholder is what gets built.
                    val (titleRes, messageRes) = when (type) {
                        "flirt" -> {
                            explanationItem.type = "note_explanation"
                            explanation.drawables.add(
                                ModelHyperExplanationDrawable(5L, "[paper_plane]")
                            )
                            R.string.notes_explanation_title to R.string.notes_explanation
                        }
                        "map" -> {
                            explanationItem.type = "map_explanation"
                            R.string.map_explanation_title to R.string.map_explanation
                        }
                        else -> throw RuntimeException("$type is not a valid type.")
                    }
                    explanation.message = activity.resources.getString(messageRes)
                    explanation.title = activity.resources.getString(titleRes, "")
                    explanationItem.sort_index = newSortIndex + 1
                    explanationItem.explanation = explanation
                    // The uri comes from the message hash, so getItemId gives the explanation a
                    // stable id like any other item.
                    explanationItem.uri = explanation.message.hashCode().toString()

                    this.realm.P { it.insertOrUpdate(explanationItem) }
                }
            }
        }

        Timber.d("aloha: no toast %s items", items.size)
        // Long.MIN_VALUE as the default makes every item count as at or above it when nothing is
        // stored.
        val oldestSortIndex = AppPrefs.preferences().getLong("oldest_sort_index", Long.MIN_VALUE)
        firstUnreadIndex = 0
        // Items are walked from the oldest end toward the front, and the first that is not older
        // than oldestSortIndex wins. Example: indexes 50, 40, 30, 20 with oldest 35 give i = 3
        // (20), i = 2 (30), then i = 1 (40 is at least 35), so the result is 1. Index 0 is never
        // checked, and if none match the result stays 0.
        for (i in items.size - 1 downTo 1) {
            if (items[i]!!.sort_index >= oldestSortIndex) {
                firstUnreadIndex = i
                break
            }
        }

        // Fewer than three rows asks the view model for more ads.
        if (items.size < 3) {
            viewModel.refreshAds()
        }
        // Walks the results; the iterator throws ConcurrentModificationException if they change meanwhile
        items.count { it.type == "flirt" }

        viewModel.onStreamEnd()

        // A second query with the same flirt filters but without explanations, own notes or ads,
        // used to find the highest filtered flirt sort_index.
        val query2 = realm.where(ModelHyperItemBase::class.java)
            .equalTo("type", "flirt")
        if (filter.showGeneral && !filter.showPersonal) {
            query2.`in`("zenreNix.type", arrayOf("generalgps", "general"))
        } else if (!filter.showGeneral && filter.showPersonal) {
            query2.equalTo("zenreNix.type", "personal")
        }
        if (filter.showWomen && !filter.showMen) {
            query2.equalTo("gender", Sex.female.name)
        } else if (!filter.showWomen && filter.showMen) {
            query2.equalTo("gender", Sex.male.name)
        }
        if (filter.showForWomen && !filter.showForMen) {
            query2.notEqualTo("for_gender", Sex.male.name)
        } else if (!filter.showForWomen && filter.showForMen) {
            query2.notEqualTo("for_gender", Sex.female.name)
        }
        // With no matching flirt, max returns null and the value falls back to Long.MIN_VALUE.
        val maxSortIndex = query2.max("sort_index")?.toLong() ?: Long.MIN_VALUE
        latestSortIndex = maxSortIndex
        query2.greaterThan("sort_index", maxSortIndex)
        val itemCount = query2.count().toInt()
        // setInitial is not called for an empty stream.
        if (items.isNotEmpty()) {
            viewModel.setInitial(itemCount)
        }
        results = items
        // Posted to the main handler rather than called directly, so it runs after this call
        // returns and after results has been assigned, including when loadData runs from init.
        mainHandler.post { notifyDataSetChanged() }
        return items
    }

    fun reload() {
        // Runs the full loadData again with the current DiscoveryPrefs, so changed filters take
        // effect, and may insert the explanation or fire the view model callbacks again.
        results = loadData(realm as Realm)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        // Items with the same uri share an id. Only a null item or a null uri falls back to the
        // position.
        return item?.uri?.hashCode()?.toLong() ?: position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows, and holders outside BaseViewHolder such as StreamHeaderViewHolder, get
        // nothing from this method.
        if (isHeaderPosition(position) || holder !is BaseViewHolder) return
        val item = getItem(position)!!

        val location = item.location
        if (holder is NoteViewHolder && location != null) {
            // The zenreNix!! is only reached when a device location is known, because of the
            // short-circuit &&.
            if (this.location != null && "generalgps" == item.zenreNix!!.type) {
                Location.distanceBetween(
                    this.location!!.latitude,
                    this.location!!.longitude,
                    location.latitude,
                    location.longitude,
                    distanceResults
                )
                holder.cityTv.setTextColor(
                    ContextCompat.getColor(activity, R.color.black_54_percent)
                )
                // Distances are in metres: up to 2000 gives the closer text, up to 10000 the
                // close-to-you text, and beyond that the city. Example: 6500 m gives close-to-you.
                when {
                    distanceResults[0] <= 2 * 1000 -> holder.cityTv.setText(
                        R.string.compose_friends_location_default_closer
                    )

                    distanceResults[0] <= 10 * 1000 -> holder.cityTv.setText(
                        R.string.zenrenix_closetoyou
                    )

                    else -> holder.cityTv.text = location.city
                }
            } else {
                // Without a device location, or for other note types, the location title is shown
                // in the light blue colour.
                holder.cityTv.text = location.title
                holder.cityTv.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.spotted_blue_light
                    )
                )
            }
            holder.timeTv.text = TimeFormatter.formatTimeAgo(item.instant, false, 0)
        }
        // The header map image is requested for any holder whose item has a location, not only
        // note cards.
        if (location != null) {
            holder.mapIv.context.imageLoader.enqueue(
                ImageRequest.Builder(holder.mapIv.context)
                    .placeholder(R.color.grey_300)
                    .data(R.drawable.header_map)
                    .target(holder.mapIv)
                    .build()
            )
        }
        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> StreamHeaderViewHolder(
                HintBinding.inflate(inflater, parent, false)
            )
            3 -> NoteViewHolder(
                ProfileCardBinding.bind(inflater.inflate(R.layout.cell_note, parent, false))
            )
            5 -> FlirtExplanationViewHolder(
                CellExplanationBinding.inflate(inflater, parent, false)
            )
            7 -> MapExplanationViewHolder(
                CellExplanationBinding.inflate(inflater, parent, false)
            )
            8 -> AdViewHolder(
                CellFbAdBinding.inflate(inflater, parent, false)
            )
            9 -> SpottedAdViewHolder(
                SpottedAdCellBinding.inflate(inflater, parent, false)
            )
            else -> throw RuntimeException("$viewType is not a valid view type")
        }

    // The stream header is only shown to new users
    override fun hasHeader(): Boolean {
        return showPromo
    }

    override fun hasFooter(): Boolean {
        return false
    }

    /**
     * Native ad cell. It draws the ad the view model holds for item.adPosition and shows nothing
     * new if that ad is missing or not loaded.
     */
    inner class AdViewHolder(val binding: CellFbAdBinding) :
        BaseViewHolder(binding.root) {

        init {
            // The card is made flat and edge to edge: no elevation, no corner radius and zero
            // margins.
            binding.card.setCardElevation(0f)
            binding.card.radius = 0f
            val params = binding.card.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, 0, 0, 0)
            binding.card.layoutParams = params
        }

        override fun bind(item: ModelHyperItemBase, position: Int) {
            val ad: NativeAd = viewModel.getAd(item.adPosition) ?: return
            if (!ad.isAdLoaded) {
                return
            }
            // titleText is set to the ad id at the end of bind, so binding the same ad again
            // returns here without registering the views a second time.
            if (binding.titleText.text == ad.id) return
            val adSocialContext = ad.adSocialContext
            val adBody = ad.adBodyText
            if (adSocialContext == null || adBody == null) {
                Timber.d("AdSocialContext == null || AdBody == null")
                return
            }
            // Texts that start with http or www are blanked, so a bare link is never shown as ad
            // copy.
            val socialContext = adSocialContext
                .let { if (it.startsWith("http") || it.startsWith("www")) "" else it }
            val body = adBody
                .let { if (it.startsWith("http") || it.startsWith("www")) "" else it }
            // The shorter text goes to sponsoredText and the longer to bodyText. Example: a social
            // context of length 12 and a body of length 80 keep their places, while equal lengths
            // swap them.
            if (socialContext.length < body.length) {
                binding.sponsoredText.text = socialContext
                binding.bodyText.text = body
            } else {
                binding.sponsoredText.text = body
                binding.bodyText.text = socialContext
            }
            binding.titleText.text = ad.id
            binding.ctaButton.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            binding.ctaButton.text = ad.adCallToAction
            binding.socialText.text = ad.sponsoredTranslation
            // A null advertiser name, or one that is only whitespace, falls back to the sponsored
            // label.
            val idText = ad.advertiserName?.takeIf { TextUtils.getTrimmedLength(it) > 0 }
                ?: ad.sponsoredTranslation
            binding.idText.text = idText
            // A failure to register views is logged and the rest of the bind goes on.
            try {
                ad.registerViewForInteraction(binding.card, binding.mediaView, binding.iconView)
            } catch (e: Throwable) {
                Timber.e(e, "%s, %s, %s, %s", ad.advertiserName, ad.advertiserName, ad.id, ad.placementId)
            }
            // The options view is replaced on each bind so it always belongs to the current ad.
            binding.adChoicesContainer.removeAllViews()
            run {
                val adOptionsView = AdOptionsView(activity, ad, null)
                binding.adChoicesContainer.addView(adOptionsView)
            }
        }
    }

    /**
     * Common row holder. The map, city, time and more-button views are looked up by id, so every
     * layout passed in must contain them.
     */
    abstract inner class BaseViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val mapIv: ImageView by bindView(R.id.mapIv)
        val cityTv: TextView by bindView(R.id.cityTv)
        val timeTv: TextView by bindView(R.id.timeTv)
        val moreBtn: ImageButton by bindView(R.id.moreBtn)

        init {
            // moreBtn is read here during construction, so the tint is set once per holder and not
            // on each bind.
            moreBtn.setColorFilter(black54Color)
        }

        abstract fun bind(item: ModelHyperItemBase, position: Int)
    }

    /**
     * Shared holder for explanation cards. The header map image is requested once at construction,
     * since it does not depend on the item.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    abstract inner class BaseExplanationViewHolder(val binding: CellExplanationBinding) :
        BaseViewHolder(binding.root) {
        /**
         * Explanation cards have no time and no menu, so those header views are removed from the
         * layout.
         */
        init {
            binding.header.moreBtn.visibility = View.GONE
            binding.header.timeTv.visibility = View.GONE
            val request = ImageRequest.Builder(binding.header.mapIv.context)
            request.placeholder(R.color.grey_300)
            request.data(R.drawable.header_map)
            request.target(binding.header.mapIv)
            binding.header.mapIv.context.imageLoader.enqueue(request.build())
        }

        /**
         * Requires item.explanation to be non-null. Each drawable placeholder in the message is
         * replaced by an inline drawable span.
         */
        override fun bind(item: ModelHyperItemBase, position: Int) {
            val explanation = item.explanation!!
            val message = explanation.message
            val spannable = SpannableString(message)
            for (drawable in explanation.drawables) {
                // Only the first occurrence of each placeholder gets a span.
                val indexOf = message.indexOf(drawable.placeholder)
                if (indexOf != -1) {
                    // getValue throws if the placeholder has no entry in drawableRes. A
                    // placeholder missing from the message is only logged.
                    val d = AppCompatResources.getDrawable(
                        activity,
                        ModelHyperExplanationDrawable.drawableRes.getValue(drawable.placeholder)
                    )!!
                    spannable.setSpan(
                        CenteredDrawableSpan(d, false),
                        indexOf,
                        indexOf + drawable.placeholder.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    Timber.w("placeholder missing? %s; %s; %s", drawable.placeholder, drawable.id, message)
                }
            }
            binding.explanationText.text = spannable
            // The title is shown in the header's city view.
            cityTv.text = explanation.title
        }
    }

    inner class FlirtExplanationViewHolder(binding: CellExplanationBinding) :
        BaseExplanationViewHolder(binding)

    inner class MapExplanationViewHolder(binding: CellExplanationBinding) :
        BaseExplanationViewHolder(binding)

    /**
     * A nested class, not inner, because the header only sets a fixed string and needs no adapter
     * state.
     */
    class StreamHeaderViewHolder(binding: HintBinding) :
        RecyclerView.ViewHolder(binding.primaryView) {

        init {
            (binding.secondaryView as TextView).setText(R.string.stream_notes)
        }
    }

    /**
     * Note card holder. Click listeners and the own-profile picture are set up once in init, and
     * bind fills the card from the item and its zenreNix note.
     */
    inner class NoteViewHolder(val binding: ProfileCardBinding) :
        BaseViewHolder(binding.root) {

        lateinit var item: ModelHyperItemBase
        lateinit var note: ModelHyperZenreNix
        var dialogShown = false
        val likeIvs =
            arrayOf(binding.likeIv0, binding.likeIv1, binding.likeIv2, binding.likeIvMe)
        /**
         * A copy of the layout's starting constraints. bind and openReplyOrMenu change
         * visibilities on this set and then apply it to the root.
         */
        private val constraints = ConstraintSet()

        init {
            // Cloned before any bind, so the set starts from the inflated layout.
            constraints.clone(binding.root)
            try {
                binding.header.root.setOnClickListener { binding.header.moreBtn.performClick() }
            } catch (e: Exception) {
                Timber.e(e)
            }
            // likeIvMe always shows the current user's picture, so it is loaded once per holder,
            // and only if a picture path exists.
            profile.profilepicturepath?.let { path ->
                binding.likeIvMe.context.imageLoader.enqueue(
                    ImageRequest.Builder(binding.likeIvMe.context)
                        .data(ApiUrls.resolveUrl(path))
                        .target(binding.likeIvMe)
                        .build()
                )
            }

            binding.header.newlyMetTv.setText(R.string.header_new_note)
            // Every click handler is wrapped in ClickThrottle with 200 ms, so fast repeated taps
            // do not open several menus, dialogs or screens.
            binding.header.moreBtn.setOnClickListener(ClickThrottle(200L) {
                val popupMenu = PopupMenu(activity, binding.header.moreBtn)
                popupMenu.menuInflater.inflate(R.menu.popup_notes, popupMenu.menu)
                popupMenu.setOnMenuItemClickListener { item -> openMoreMenuItem(item) }
                popupMenu.show()
            })
            binding.actionBtn.setOnClickListener(ClickThrottle(200L) { onReplyClick() })
            binding.likeBtn.setOnClickListener(ClickThrottle(200L) { onLikeClick(it) })
            // The voter pictures and the likes count open the same likes screen.
            likeIvs.forEach { it.setOnClickListener(ClickThrottle(200L) { openLikes(this@NoteAdapter) }) }
            binding.likesTv.setOnClickListener(ClickThrottle(200L) { openLikes(this@NoteAdapter) })
        }

        /**
         * Stops with an error toast if the note is no longer valid in Realm. Otherwise it marks
         * the note as voted, plays the like animation and refreshes the rows.
         */
        fun openReplyOrMenu() {
            if (!RealmObject.isValid(note)) {
                ToastUtils.makeText(activity.resources.getText(R.string.misc_error), Toast.LENGTH_SHORT).show()
            } else {
                // Setting this blocks like clicks on every note row.
                isDeleting = true
                realm.P { note.voted = 1 }
                val transition = AutoTransition()
                transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
                transition.setDuration(600L)
                TransitionManager.beginDelayedTransition(binding.root, transition)
                // Applied inside the delayed transition, so the visibility changes animate over
                // 600 ms.
                constraints.applyTo(binding.root)
                val animator = binding.likeBtn.animate().scaleXBy(10f).scaleYBy(10f)
                    .setInterpolator(e1.b_2()).alpha(0f).setDuration(600L)
                // The row is redrawn when the animation ends. bind then resets the like button's
                // alpha and scale.
                animator.withEndAction { notifyItemChanged(adapterPosition) }
                // RecyclerView throws IllegalStateException if notified during layout or scroll,
                // so that case is only logged.
                try {
                    notifyDataSetChanged()
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                }
                activity.lifecycleScope.launch(k9.c_2.a) { }
            }
        }

        /**
         * Deletes the whole list item, not only the note, then refreshes the whole list.
         */
        fun removeNote() {
            if (!RealmObject.isValid(note)) {
                ToastUtils.makeText(activity.resources.getText(R.string.misc_error), Toast.LENGTH_SHORT).show()
            } else {
                realm.P { RealmObject.deleteFromRealm(item) }
                notifyDataSetChanged()
            }
        }

        /**
         * Opens the likes screen with the note's uri, id, votes and whether the user has voted. An
         * invalid note gets the error toast instead.
         */
        fun openLikes(adapter: NoteAdapter) {
            if (RealmObject.isValid(note)) {
                LikesDetailsActivity.start(
                    adapter.activity, note.uri, note.id, note.votes, note.voted == 1, true
                )
            } else {
                ToastUtils.makeText(activity.resources.getText(R.string.misc_error), Toast.LENGTH_SHORT).show()
            }
        }

        fun openReply(id: Int) {
            // Does nothing once the activity is finishing, or when the id is 0.
            if (!activity.isFinishing && id != 0) {
                val intent = Intent(activity, NoteReplyActivity::class.java)
                // The same id is sent under both the key_id and key_flirt_id extras.
                intent.putExtra("key_id", id)
                intent.putExtra("key_flirt_id", id)
                intent.putExtra("key_source", "nearby")
                // Personal notes open the reply screen as reconnect, and every other type as
                // socialize.
                if ("personal" == note.type) {
                    intent.putExtra("type", "reconnect")
                } else {
                    intent.putExtra("type", "socialize")
                }
                intent.putExtra("key_flirtmessage", note.message)
                activity.startActivity(intent)
            }
        }

        private fun openMoreMenuItem(it: MenuItem): Boolean {
            return true
        }

        /**
         * Checks the profile picture first, then opens the existing chat if there is one, and
         * otherwise starts a new reply.
         */
        private fun onReplyClick() {
            // The cached check is only redone while no picture has been seen. Once it is found,
            // this block is skipped for every row.
            if (!profilePictureChecked) {
                profilePictureChecked = profile.hasProfilePicture()
                // Without a picture, a warning dialog is shown once and the reply is not opened.
                // dialogShown keeps further taps from stacking dialogs.
                if (!profilePictureChecked && !dialogShown) {
                    val builder = GeneralDialogFragment.Builder(activity)
                    builder.messageRes = R.string.replylovenote_upload_profilepicture
                    builder.iconRes = R.drawable.ic_warning_32dp
                    builder.iconBackgroundColorRes = R.color.warning_red
                    builder.cancelable = true
                    builder.positiveTextRes = R.string.activity_dejavu_wink_picture_upload_now
                    builder.positiveListener = { profilePictureChecked = profile.hasProfilePicture() }
                    builder.negativeListener = { dialogShown = false }
                    val dialog = builder.build()
                    val supportFragmentManager = builder.context.supportFragmentManager
                    DialogManager.showDialog(builder.context, dialog, supportFragmentManager)
                    dialogShown = true
                    return
                }
                // While a dialog is up, the reply does not go ahead even if the picture is now
                // present.
                if (dialogShown) {
                    return
                }
            }
            // A non-zero chat_id means a chat already exists, so that chat opens instead of the
            // reply screen.
            if (RealmObject.isValid(note)) {
                if (note.chat_id != 0) {
                    openChat(note.chat_id)
                } else {
                    val id = note.id
                    viewModel.onReplyStarted()
                    activity.lifecycleScope.launch { openReply(id) }
                }
            } else {
                ToastUtils.makeText(activity.resources.getText(R.string.misc_error), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * The first like ever shows a confirming dialog. After the user accepts it, the stored
         * flag lets later likes go straight to openReplyOrMenu.
         */
        private fun onLikeClick(view: View) {
            Timber.d("voteUpIv 1")
            // Like clicks do nothing once any row has started the animation in openReplyOrMenu.
            if (!isDeleting) {
                Timber.d("voteUpIv 2")
                val preferences = AppPrefs.preferences()
                if (preferences.getBoolean("already_liked_note", false)) {
                    openReplyOrMenu()
                } else if (!dialogShown) {
                    // Set before the dialog is built, so a second tap meanwhile is ignored. Either
                    // dialog button clears it.
                    dialogShown = true
                    val builder = GeneralDialogFragment.Builder(activity)
                    builder.messageRes = R.string.dialog_first_like_text
                    builder.iconRes = R.drawable.ic_like_heart_white_32dp
                    builder.iconTintRes = R.color.white
                    builder.iconBackgroundColor = MaterialColors.getColor(view, R.attr.colorPrimary)
                    builder.cancelable = true
                    builder.positiveTextRes = R.string.dialog_first_upvote_positive_msg
                    builder.onPositive {
                        preferences.edit().putBoolean("already_liked_note", true).apply()
                        dialogShown = false
                        openReplyOrMenu()
                    }
                    builder.onNegative { dialogShown = false }
                    val dialog = builder.build()
                    val supportFragmentManager = builder.context.supportFragmentManager
                    DialogManager.showDialog(builder.context, dialog, supportFragmentManager)
                }
            }
        }

        /**
         * Removes the item from local storage and posts a stream update before the network call,
         * so the row goes away whatever the server answers.
         */
        suspend fun reportNote() {
            if (!RealmObject.isValid(item)) {
                ToastUtils.makeText("Couldn't perform report. Please try again later", Toast.LENGTH_SHORT).show()
                return
            }
            // The uri is read before deletion, because a deleted Realm object can no longer be
            // read.
            val uri = item.uri
            if (RealmObject.isManaged(item)) {
                realm.P { RealmObject.deleteFromRealm(item) }
                EventBus.getDefault().post(StreamUpdateEvent(3))
            }
            // A 204 response counts as success. Any other code needs a ModelResult from the body
            // or the error body to show its message.
            val response = MyRetrofit.api.reportSpam(uri, EMPTY_REQUEST)
            if (response.code() == 204) {
                ToastUtils.makeText(activity.resources.getText(R.string.stream_report_spam), Toast.LENGTH_SHORT).show()
            } else {
                // If neither the body nor the parsed error body gives a result, this throws
                // IllegalStateException carrying the response text. If even the error body cannot
                // be read, it throws one naming the response.
                val result = response.body() ?: try {
                    checkNotNull(JsonUtils.gson().fromJson(errorBodyString(response), ModelResult::class.java))
                } catch (e: Throwable) {
                    val message = try {
                        response.errorBody()?.let { "$response, ${it.string()}" } ?: response.toString()
                    } catch (e2: Throwable) {
                        throw IllegalStateException("couldn't read error from response:$response", e2)
                    }
                    throw IllegalStateException(message, e)
                }
                ToastUtils.makeText(result.result, Toast.LENGTH_SHORT).show()
            }
        }

        fun openChat(userId: Int) {
            if (activity.isFinishing) {
                return
            }
            ChatActivity.start(
                activity,
                userId
            )
        }

        /**
         * Delivered on the main thread. Only the row whose note has the event's uri is marked as
         * voted and redrawn.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLikeChanged(e: LikeChangedEvent) {
            if (e.uri == note.uri) {
                realm.P { note.voted = 1 }
                notifyItemChanged(adapterPosition)
            }
        }

        /**
         * Rebuilds the whole card from the item, because a recycled holder keeps its constraint
         * and view state from the last item it showed.
         */
        override fun bind(item: ModelHyperItemBase, position: Int) {
            this.item = item
            note = item.zenreNix!!
            // All like pictures are hidden first. The loop below shows one for each of at most
            // three votes.
            likeIvs.forEach { constraints.setVisibility(it.id, View.GONE) }
            binding.likesTv.text = activity.resources.getQuantityString(
                R.plurals.note_likes_count2, note.like_count, note.like_count
            )
            // With no vote from the user and no likes, the spacer and the count are hidden.
            // Example: voted 0 and like_count 0 hide them, while voted 1 and like_count 0 show
            // them.
            if (note.voted + note.like_count == 0) {
                constraints.setVisibility(R.id.space, View.GONE)
                constraints.setVisibility(R.id.likesTv, View.GONE)
            } else {
                constraints.setVisibility(R.id.space, View.VISIBLE)
                constraints.setVisibility(R.id.likesTv, View.VISIBLE)
                // take(3) matches likeIv0 to likeIv2. likeIvMe is not driven by the votes list.
                for ((i, vote) in note.votes.take(3).withIndex()) {
                    constraints.setVisibility(likeIvs[i].id, View.VISIBLE)
                    with(likeIvs[i]) {
                        context.imageLoader.enqueue(
                            ImageRequest.Builder(context)
                                .data(ApiUrls.resolveUrl(vote.profile_picture))
                                .target(this)
                                .build()
                        )
                    }
                }
            }
            // Voted or own notes hide the like button and the third voter picture, and show the
            // user's own picture in its place, so at most three pictures appear.
            if (note.voted == 1 || note.is_own) {
                binding.likesTv.setTextColor(pinkColor)
                constraints.setVisibility(R.id.likeBtn, View.GONE)
                constraints.setVisibility(R.id.likeIv2, View.GONE)
                constraints.setVisibility(R.id.likeIvMe, View.VISIBLE)
            } else {
                val colorOnSurface = MaterialColors.getColorOrNull(activity, R.attr.colorOnSurface)
                // A null result means the attribute is missing from the theme.
                if (colorOnSurface == null) {
                    throw IllegalStateException("colorOnSurface could not be loaded")
                }
                binding.likesTv.setTextColor(colorOnSurface)
                constraints.setVisibility(R.id.likeBtn, View.VISIBLE)
                constraints.setVisibility(R.id.likeIvMe, View.GONE)
                // Resets the scale and fade left on a recycled holder by the like animation in
                // openReplyOrMenu.
                binding.likeBtn.alpha = 1f
                binding.likeBtn.scaleX = 1f
                binding.likeBtn.scaleY = 1f
            }
            constraints.applyTo(binding.root)
            val message = note.message!!
            val gender = note.sex
            // The prefix is two narrow no-break spaces, the pronoun and a space. Example: a
            // three-character pronoun gives a length of 6.
            val genderString = if (Sex.male == gender) {
                "\u202f\u202f" + activity.resources.getText(R.string.fragment_flirts_flirt_he) + " "
            } else {
                "\u202f\u202f" + activity.resources.getText(R.string.fragment_flirts_flirt_she) + " "
            }
            val token = quoteDrawable
            val spannable = SpannableString(genderString + message)
            // The first character becomes the quote drawable.
            spannable.setSpan(
                CenteredDrawableSpan(token, false),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Colour and bold cover index 2 up to, but not including, the trailing space. Example:
            // with a three-character pronoun that is 2 to 5, so exactly the pronoun.
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.grey_700)),
                2,
                genderString.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                2,
                genderString.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.noteTv.text = spannable
            binding.quoteIv.setImageDrawable(quoteDrawable)
            // New notes show the new label instead of the time, so only one of the two is ever
            // visible.
            binding.header.newlyMetTv.visibility = if (note.isNew) View.VISIBLE else View.GONE
            timeTv.visibility = if (note.isNew) View.GONE else View.VISIBLE
            binding.replySpeedTv.visibility =
                if (note.fast_replies) View.VISIBLE else View.GONE
            // Both general and generalgps get the green general label. Every other type, including
            // null, gets the pink personal label.
            when (note.type) {
                "general", "generalgps" -> {
                    binding.noteTypeTv.setTextColor(
                        ContextCompat.getColor(activity, R.color.spotted_green_500)
                    )
                    binding.noteTypeTv.text = generalText
                }
                else -> {
                    binding.noteTypeTv.setTextColor(pinkColor)
                    binding.noteTypeTv.text = personalText
                }
            }
            // Users cannot reply to their own notes, so the action button is hidden for them.
            binding.actionBtn.visibility = if (!note.is_own) View.VISIBLE else View.GONE
        }
    }

    /**
     * Cell for the app's own ads stored on the item. The card is flattened the same way as the
     * native ad cell.
     */
    inner class SpottedAdViewHolder(val binding: SpottedAdCellBinding) :
        BaseViewHolder(binding.root) {

        init {
            binding.card.setCardElevation(0f)
            binding.card.radius = 0f
            val params = binding.card.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0, 0, 0, 0)
            binding.card.layoutParams = params
        }

        /**
         * An item without spottedAd is logged and left unbound.
         */
        override fun bind(item: ModelHyperItemBase, position: Int) {
            val ad = item.spottedAd ?: run {
                Timber.w("No advertisement? ¯\\_(ツ)_/¯")
                return
            }
            binding.adBody.text = ad.text
            binding.adTitle.text = ad.title
            binding.adIcon.context.imageLoader.enqueue(
                ImageRequest.Builder(binding.adIcon.context)
                    .data(ad.header_image_url)
                    .target(binding.adIcon)
                    .build()
            )
            // Video hides the image but keeps its space, and starts playback right away. Image and
            // text both show picture_url. Any other content_type leaves visibility as the last
            // bind set it.
            when (ad.content_type) {
                "video" -> {
                    binding.adImage.visibility = View.INVISIBLE
                    binding.adVideoContainer.visibility = View.VISIBLE
                    binding.adVideo.setVideoPath(ad.video_url)
                    binding.adVideo.requestFocus()
                    binding.adVideo.start()
                }
                "image" -> {
                    binding.adImage.visibility = View.VISIBLE
                    binding.adVideoContainer.visibility = View.GONE
                    binding.adImage.context.imageLoader.enqueue(
                        ImageRequest.Builder(binding.adImage.context)
                            .data(ad.picture_url)
                            .target(binding.adImage)
                            .build()
                    )
                }
                "text" -> {
                    binding.adImage.visibility = View.VISIBLE
                    binding.adVideoContainer.visibility = View.GONE
                    binding.adImage.context.imageLoader.enqueue(
                        ImageRequest.Builder(binding.adImage.context)
                            .data(ad.picture_url)
                            .target(binding.adImage)
                            .build()
                    )
                }
            }
            binding.adCta.text = ad.button_title
        }
    }
}
