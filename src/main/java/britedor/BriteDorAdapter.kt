/*
 * Shows a three-column grid of people who winked at the user, with staggered vertical offsets and
 * a slide-up animation for rows beyond the first screen. The init block works out the picture
 * size, the paddings and the animation threshold from the screen size once, and onBindViewHolder
 * applies them to each position. Subscribed viewers see real photos and names, and tapping a
 * picture sends the userId to the view model's openProfileChannel. Other viewers see blurred
 * photos and hidden names, and a tap opens the payment screen. The items list is read directly by
 * position, and BriteDorDiffCallback reads it as the old list.
 */
package britedor

import android.content.Context
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.async.ExceptionHandlers
import app.binding.BriteDorItemBinding
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener2
import app.core.PriceFormatter
import app.core.TimeFormatter
import app.payment.PaywallSource
import coil.load
import com.google.android.material.imageview.ShapeableImageView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.ui.common.GenderEnum
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.visitors.domain.model.BriteDorModel
import de.tallator.bibflirt.ui.visitors.presentation.BriteDorViewModel
import de.tallator.bibflirt.utils.dpToPx
import kotlinx.coroutines.launch

class BriteDorAdapter(
        private val context: Context,
        private val viewModel: BriteDorViewModel,
        private val profile: ModelProfile
) : RecyclerView.Adapter<BriteDorAdapter.BriteDorViewHolder>() {

    /**
     * Read by position during binding and clicks, and by BriteDorDiffCallback as the old list, so
     * replace it only after a diff against it has been computed.
     */
    var items: java.util.ArrayList<BriteDorModel> = ArrayList()

    /**
     * Position bound most recently; the next bind having a larger position means the list is
     * scrolling down, and only then does the entry animation run.
     */
    var lastBoundPosition: Int = -1
    /**
     * When true, position 0 is bound invisible, so it keeps its grid slot but shows nothing.
     */
    var hideFirstItem = false

    inner class BriteDorViewHolder(val binding: BriteDorItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        /**
         * Loaded once per holder and reused on every bind that animates.
         */
        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom)
        init {
            binding.picture.setOnClickListener(DebouncedClickListener2 { view ->
                val adapterPosition = this.getBindingAdapterPosition()
                // -1 is RecyclerView.NO_POSITION, returned while the holder has no adapter
                // position, such as during removal; the tap is then ignored.
                if (adapterPosition != -1) {
                  val briteDorModel = this@BriteDorAdapter.items[adapterPosition]
                  if (this@BriteDorAdapter.viewModel.isSubscribed) {
                    val userId = briteDorModel.userId
                    val coroutineScope = this@BriteDorAdapter.viewModel.viewModelScope
                    val coroutineContext = ExceptionHandlers.ignoringHandler
                    // send suspends, so it runs as a coroutine in the view model's scope, and any
                    // failure goes to ExceptionHandlers.ignoringHandler.
                    coroutineScope.launch(coroutineContext) {
                      this@BriteDorAdapter.viewModel.openProfileChannel.send(userId)
                    }
                  } else {
                    // Unsubscribed viewers get the payment screen, tagged with the place the
                    // paywall was reached from.
                    val intent = IabActivity.PaymentLauncher.createIntent(context)
                    intent.putExtra("paywall_source", "reveal_crushes")
                    intent.putExtra("boost_reason", PaywallSource.CRUSHES)
                    context.startActivity(intent)
                  }
                }
            })
        }
    }

    var topPadding: Int = 0
    var bottomPadding: Int = 0
    var animationLimit = 0

    init {
        //Calculate the picture height
        val resources = context.getResources()
        val screenHeight = PriceFormatter.getScreenHeight()
        val screenWidth = PriceFormatter.getScreenWidth()
        // Width of one of three columns after the side padding, minus the picture margin on both
        // sides; for example, width 1080, side padding 48 and margin 8 give (1080-96)/3-16 = 312.
        val pictureSize = (screenWidth - 2 * resources.getDimensionPixelSize(R.dimen.visitors_side_padding)) / 3 - (2 * resources.getDimensionPixelSize(R.dimen.visitors_picture_margin))

        //Calculate the height of the text
        val textPaint = TextPaint()
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.visitors_text_size).toFloat())
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.visitors_text_size).toFloat())
        // Lays out the nine characters of a sample string only to measure the height of one line
        // of text at the item text size.
        val staticLayout = StaticLayout.Builder.obtain("Test text", 0, 9, textPaint, screenWidth).build()

        //Determine the paddings used to offset the items
        bottomPadding = pictureSize - resources.getDimensionPixelSize(R.dimen.visitors_text_top_margin) - staticLayout.getHeight() - (pictureSize * 0.25).toInt()
        // Top offset for items 0 and 2: one picture height less 12 dp.
        topPadding = pictureSize - 12.dpToPx().toInt()

        //Calculate the position from which items are going to be animated (last partially visible row)
        val rowCount = (screenHeight - 90.dpToPx().toInt()) / pictureSize
        // First position whose binds animate; for example, 4 rows give 4/2+4 = 6, and 5 rows give
        // 4+3 = 7.
        animationLimit = if(rowCount % 2 == 0) {
            rowCount / 2 + rowCount
        }else{
            rowCount - 1 + (rowCount + 1) / 2
        }
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return items.get(position).hashCode().toLong()
    }

    override fun onBindViewHolder(briteDorViewHolder: BriteDorViewHolder, i: Int) {
        val binding = briteDorViewHolder.binding
        val briteDorModel = items[i]

        // Reset first, because holders are recycled and one may have been hidden as position 0.
        briteDorViewHolder.itemView.visibility = View.VISIBLE
        // Stagger: items 0 and 2 get topPadding above, item 1 and every multiple of 3 get
        // bottomPadding below, and the rest get bottomPadding above; for example, item 3 is padded
        // below, and items 4 and 5 above.
        when {
            i == 0 && hideFirstItem -> briteDorViewHolder.itemView.visibility = View.INVISIBLE
            i == 0 || i == 2        -> briteDorViewHolder.itemView.setPaddingRelative(0, topPadding.toInt(), 0, 0)
            i == 1                  -> briteDorViewHolder.itemView.setPaddingRelative(0, 0, 0, bottomPadding.toInt())
            i % 3 == 0              -> briteDorViewHolder.itemView.setPaddingRelative(0, 0, 0, bottomPadding.toInt())
            else                    -> briteDorViewHolder.itemView.setPaddingRelative(0, bottomPadding.toInt(), 0, 0)
        }

        // Subscribers get the full picture, first name and age; others get the blurred picture
        // with the name masked as **. Content is set only when the profile gender equals the
        // FEMALE or MALE value.
        if (viewModel.isSubscribed) {
            if (profile.gender == GenderEnum.FEMALE.value) {
                binding.picture.load(BaseUrlProvider.parseUrl(briteDorModel.profilePicture)){
                    placeholder(R.drawable.profilepic)
                }
                binding.winkerNameTv.text = "${briteDorModel.firstname}, ${briteDorModel.age}"
                // winkTimestamp is in seconds and is scaled to milliseconds; !! throws if it is
                // null.
                binding.winkerTv.setText(TimeFormatter.formatRelativeMillis(briteDorModel.winkTimestamp!! * 1000))
            } else if (profile.gender == GenderEnum.MALE.value) {
                binding.picture.load(BaseUrlProvider.parseUrl(briteDorModel.profilePicture)){
                    placeholder(R.drawable.profilepic)
                }
                binding.winkerNameTv.text = "${briteDorModel.firstname}, ${briteDorModel.age}"
                binding.winkerTv.setText(TimeFormatter.formatRelativeMillis(briteDorModel.winkTimestamp!! * 1000))
            }
        } else if (!viewModel.isSubscribed) {
            if (profile.gender == GenderEnum.FEMALE.value) {
                binding.picture.load(BaseUrlProvider.parseUrl(briteDorModel.pictureBlurred)){
                    placeholder(R.drawable.profilepic)
                }
                binding.winkerNameTv.text = "**, ${briteDorModel.age}"
                binding.winkerTv.setText(TimeFormatter.formatRelativeMillis(briteDorModel.winkTimestamp!! * 1000))
            } else if (profile.gender == GenderEnum.MALE.value) {
                binding.picture.load(BaseUrlProvider.parseUrl(briteDorModel.pictureBlurred)){
                    placeholder(R.drawable.profilepic)
                }
                binding.winkerNameTv.text = "**, ${briteDorModel.age}"
                binding.winkerTv.setText(TimeFormatter.formatRelativeMillis(briteDorModel.winkTimestamp!! * 1000))
            }
        }

        // Animate items behind the initially visible rows when scrolling down
        if (i > animationLimit - 1 && i > lastBoundPosition) {
            briteDorViewHolder.itemView.startAnimation(briteDorViewHolder.animation)
        } else {
            briteDorViewHolder.itemView.clearAnimation()
        }
        lastBoundPosition = i
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BriteDorViewHolder {
        val context = viewGroup.getContext()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.winked_you_item, viewGroup, false)
        // missingId follows the view being looked up, so the exception names the first one
        // missing.
        var missingId = R.id.picture
        val picture: ShapeableImageView? = view.findViewById(R.id.picture)
        if (picture != null) {
            missingId = R.id.pictureContainer
            if (view.findViewById<FrameLayout>(R.id.pictureContainer) != null) {
                missingId = R.id.winkerNameTv
                val textView: TextView? = view.findViewById(R.id.winkerNameTv)
                if (textView != null) {
                    missingId = R.id.winkerTv
                    val winkerTv: TextView? = view.findViewById(R.id.winkerTv)
                    if (winkerTv != null) {
                        // pictureContainer is only checked for presence; the binding keeps the
                        // root, the picture and the two text views.
                        val binding = BriteDorItemBinding(view as ConstraintLayout, picture, textView, winkerTv)
                        return BriteDorViewHolder(binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(missingId))
    }

    override fun onViewRecycled(briteDorViewHolder: BriteDorViewHolder) {
        // Stops a running entry animation before the view is reused.
        briteDorViewHolder.itemView.clearAnimation()
    }
}
