/*
 * Shows visitors in a three-column grid whose columns are staggered by padding. The init block
 * measures the screen once: picture size from the display width, a text offset from a measured
 * StaticLayout, and an estimate of how many items fit on screen. onBindViewHolder uses these for
 * padding and to decide which cells slide in. Each cell loads a clear and a blurred picture and
 * shows one of them by the visitor's revealed flag. Clicks go through the holder to clickListener
 * with the visitor at the holder's current position.
 */
package de.tallator.bibflirt.ui.visitors

import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import app.shared.core.utils.ImageLoaderHost
import app.shared.core.utils.dp
import app.shared.core.utils.onClick

import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.utils.TimeUtils
import de.tallator.bibflirt.utils.Urls
import de.tallator.bibflirt.utils.UtilsAndroid

import kotterknife.bindView

import org.koin.android.ext.android.get

class VisitorsAdapter(
        context: FragmentActivity
) : RecyclerView.Adapter<VisitorsAdapter.VisitorsVH>() {
    var clickListener: OnVisitorClickListener? = null
    var firstItemHidden = false
    var context: FragmentActivity = context

    /**
     * The context must implement ImageLoaderHost, or this cast fails when the adapter is built.
     */
    private val imageLoader = (context as ImageLoaderHost).getGlideRequests()
    var visitors: MutableList<ModelRealmVisitor> = ArrayList()

    /**
     * Holds the last bound position, not only the last animated one, because every bind overwrites
     * it.
     */
    var lastAnimatedPosition = -1

    /**
     * Read once from the injected ModelConfig when the adapter is built.
     */
    val showVisitorDetails: Boolean = context.get<ModelConfig>().visitor_details

    private var pictureSize = 0
    private var textTopOffset = 0
    private var visibleItemCount = 0 // How many items would fit on the screen at once?

    init {
        val res = context.resources
        val displayHeight = UtilsAndroid.getDisplayHeight()
        val displayWidth = UtilsAndroid.getDisplayWidth()
        val sidePadding = res.getDimensionPixelSize(R.dimen.visitors_side_padding)
        val pictureMargin = res.getDimensionPixelSize(R.dimen.visitors_picture_margin)
        // Three equal columns across the padded width, minus a margin on each side of a picture;
        // e.g. width 1080, side padding 16 and margin 8 give 1048 / 3 − 16 = 349 − 16 = 333 with
        // integer division.
        val pictureSize = ((displayWidth - 2 * sidePadding) / 3) - (2 * pictureMargin)

        val textPaint = TextPaint()
        textPaint.textSize = res.getDimensionPixelSize(R.dimen.visitors_text_size).toFloat()
        // Create a temporory staticlayout to get the correct spacing for the individual lines.
        val textTemplateLayout =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                StaticLayout.Builder.obtain("Test text", 0, 9, textPaint, displayWidth).build()
            else
                StaticLayout(
                        "Test text", textPaint, displayWidth, Layout.Alignment.ALIGN_NORMAL, 1F,
                        0F, true
                )
        // Uses the local pictureSize, which shadows the field until it is copied over below; the
        // offset is the picture height less the top margin and the measured text height.
        textTopOffset =
            pictureSize - res.getDimensionPixelSize(R.dimen.visitors_text_top_margin) - textTemplateLayout.height

        this.pictureSize = pictureSize
        // Whole picture heights that fit below a 90 dp allowance, turned into an item count: 4
        // gives 4 / 2 + 4 = 6, while 5 gives (5 − 1) + (5 + 1) / 2 = 4 + 3 = 7.
        val visibleRows = ((displayHeight - 90.dp) / pictureSize).let {
            if (it % 2 == 0) {
                it / 2 + it
            } else {
                val lessRows = it - 1
                val moreRows = (it + 1) / 2
                lessRows + moreRows
            }
        }

        visibleItemCount = visibleRows
    }

    override fun getItemCount(): Int {
        return visitors.size
    }

    override fun onBindViewHolder(holder: VisitorsVH, position: Int) {
        val viewHolder = holder
        val visitor = visitors[position]

        viewHolder.itemView.visibility = View.VISIBLE
        if (position == 0 && firstItemHidden) {
            viewHolder.itemView.visibility = View.INVISIBLE
        } else if (position < 3) {
            // The first row
            if (position % 3 != 1) {
                // In the first row, columns 0 and 2 are pushed down by a full picture height while
                // column 1 stays at the top with textTopOffset below it.
                viewHolder.itemView.setPaddingRelative(0, pictureSize, 0, 0)
            } else {
                viewHolder.itemView.setPaddingRelative(0, 0, 0, textTopOffset)
            }

        } else {
            // The other rows
            if (position % 3 != 0) {
                // In later rows, columns 1 and 2 get textTopOffset above and column 0 gets it
                // below, shifting the columns against each other.
                viewHolder.itemView.setPaddingRelative(0, textTopOffset, 0, 0)
            } else {
                viewHolder.itemView.setPaddingRelative(0, 0, 0, textTopOffset)
            }
        }

        imageLoader
                .load(Urls.resolveUrl(visitor.profile_picture))
                .placeholder(R.drawable.profilepic)
                .S()
                .into(viewHolder.picture)

        imageLoader
                .load(Urls.resolveUrl(visitor.picture_blurred))
                .placeholder(R.drawable.placeholder_blurred)
                .S()
                .into(viewHolder.pictureBlurred)

        // Holders are reused, so the blurred picture's opacity is reset on every bind.
        viewHolder.pictureBlurred.alpha = 1F

        // The clear picture is hidden with INVISIBLE rather than GONE, so it keeps its space.
        if (visitor.revealed) {
            viewHolder.pictureBlurred.visibility = View.GONE
            viewHolder.picture.visibility = View.VISIBLE
        } else {
            viewHolder.pictureBlurred.visibility = View.VISIBLE
            viewHolder.picture.visibility = View.INVISIBLE
        }

        if (visitor.isNew) {
            viewHolder.pictureContainer.setBackgroundResource(R.drawable.background_visitor)
        } else {
            viewHolder.pictureContainer.setBackgroundResource(0)
        }

        viewHolder.visitorsNameTv.visibility = if (showVisitorDetails) View.VISIBLE else View.GONE
        if (showVisitorDetails) {
            viewHolder.visitorsNameTv.text = visitor.getInfoText()
        }
        // The stored timestamp is multiplied by 1000, so it is treated as seconds and passed on as
        // milliseconds.
        viewHolder.visitorsTv.text = TimeUtils.getFormattedTime(context.resources, visitor.visit_timestamp * 1000)

        // Animate only items beyond the initially visible ones, each at most once while scrolling down
        if (position > visibleItemCount - 1 && position > lastAnimatedPosition) {
            // With visibleItemCount 6, positions 0 to 5 never animate; position 9 animates only if
            // the previously bound position was below 9.
            viewHolder.itemView.startAnimation(viewHolder.slideUpAnimation)
        } else {
            viewHolder.itemView.clearAnimation()
        }

        lastAnimatedPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisitorsVH {
        val view = context.layoutInflater.inflate(R.layout.cell_visitor_new, parent, false)
        return VisitorsVH(view)
    }

    override fun onViewRecycled(holder: VisitorsVH) {
        val viewHolder = holder
        viewHolder.itemView.clearAnimation()
    }

    inner class VisitorsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val visitorsTv: TextView by bindView(R.id.visitorsTv)
        val picture: ImageView by bindView(R.id.picture)
        val pictureBlurred: ImageView by bindView(R.id.pictureBlurred)
        val pictureContainer: FrameLayout by bindView(R.id.pictureContainer)
        val visitorsNameTv: TextView by bindView(R.id.visitorsNameTv)

        val slideUpAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom)

        init {
            picture.onClick { onItemClick(this) }
            pictureBlurred.onClick { onItemClick(this) }
        }

        private fun onItemClick(vh: VisitorsVH) {
            // adapterPosition is NO_POSITION when the item was removed or the data changed before
            // the next layout, and the click is then dropped.
            if (vh.adapterPosition == RecyclerView.NO_POSITION) {
                return
            }

            clickListener?.onVisitorClick(vh, visitors[vh.adapterPosition])
        }
    }

    interface OnVisitorClickListener {
        fun onVisitorClick(holder: VisitorsVH, visitor: ModelRealmVisitor)
    }

}
