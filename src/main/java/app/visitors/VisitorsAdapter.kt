/*
 * Binds a list of visitor records into three-column grid cells with staggered padding, computing
 * cell and text sizes from screen metrics once in the constructor. onBindViewHolder picks padding
 * by position, loads the sharp and blurred pictures, formats the visit time as a relative "ago"
 * string, and animates cells only past the first screenful while scrolling forward. Taps on either
 * picture go to one handler in the view holder. That handler opens the profile, reveals the
 * visitor in the background, or sends the user to an invite or purchase screen, depending on
 * whether the view model and the visitor are revealed. visitors and firstHidden are plain
 * properties, so the adapter does not notify itself when they change.
 */
package app.visitors

import android.content.Context
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.binding.CellVisitorNewBinding
import app.util.ApiUrls
import app.util.AppContext
import app.util.AppContext2
import app.util.ClickThrottle
import app.util.loadImage
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.utils.DimensionUtils
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pusher.AppConfig

class VisitorsAdapter(
    private var context: FragmentActivity,
    private val showNames: Boolean,
    private val viewModel: VisitorsViewModel,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed directly by both binding and click handling, so adapter positions must match this
     * list.
     */
    var visitors: List<ModelRealmVisitor> = mutableListOf()
    /**
     * When true, the cell at position 0 keeps its place in the grid but is drawn invisible.
     */
    var firstHidden = false
    /**
     * Last bound position, used to tell forward scrolling from backward. It starts at -1 so the
     * first bind counts as forward.
     */
    private var lastPosition = -1
    private var textPadding = 0
    private var pictureSize = 0
    private var visibleRows = 0

    init {
        val res = context.resources
        val screenHeight = AppContext2.screenHeight
        val screenWidth = AppContext2.screenWidth
        // Width of one of three columns after side padding on both edges, e.g. (1080 - 2*16) / 3 =
        // 349 px.
        val cTotal = (screenWidth - res.getDimensionPixelSize(R.dimen.visitors_side_padding) * 2) / 3
        val picSize =
            cTotal - res.getDimensionPixelSize(R.dimen.visitors_picture_margin) * 2

        val textPaint = TextPaint()
        textPaint.textSize = res.getDimensionPixelSize(R.dimen.visitors_text_size).toFloat()
        textPaint.textSize = res.getDimensionPixelSize(R.dimen.visitors_text_size).toFloat()
        // Create a StaticLayout object to measure the text
        val staticLayout =
            StaticLayout.Builder.obtain("Test text", 0, 9, textPaint, screenWidth).build()
        // Picture height left over after the text's top margin and one text line, used to offset
        // cells vertically.
        textPadding = picSize - res.getDimensionPixelSize(R.dimen.visitors_text_top_margin) -
                staticLayout.height
        pictureSize = picSize
        // Counts the picture-sized rows fitting below a 90 dp band, then scales by about 1.5: 6
        // becomes 9, and 5 becomes 4 + 3 = 7. The result is compared against adapter positions to
        // decide when to animate.
        visibleRows = (screenHeight - DimensionUtils.dpToPx(90).toInt()) / picSize
        visibleRows = if (visibleRows % 2 == 0) {
            visibleRows / 2 + visibleRows
        } else {
            (visibleRows - 1) + (visibleRows + 1) / 2
        }
    }

    override fun getItemCount(): Int {
        return visitors.size
    }

    override fun onBindViewHolder(holder0: RecyclerView.ViewHolder, position: Int) {
        val holder = holder0 as VisitorViewHolder
        val visitor = visitors[position]

        // Reset first because recycled holders may still be invisible from position 0.
        holder.itemView.visibility = View.VISIBLE
        if (position == 0 && firstHidden) {
            holder.itemView.visibility = View.INVISIBLE
        } else if (position < 3) {
            if (position % 3 != 1) {
                holder.itemView.setPaddingRelative(0, pictureSize, 0, 0)
            } else {
                holder.itemView.setPaddingRelative(0, 0, 0, textPadding)
            }
        } else {
            if (position % 3 != 0) {
                holder.itemView.setPaddingRelative(0, textPadding, 0, 0)
            } else {
                holder.itemView.setPaddingRelative(0, 0, 0, textPadding)
            }
        }

        holder.binding.picture.loadImage(
            ApiUrls.resolveUrl(visitor.profile_picture),
            R.drawable.profilepic
        )
        holder.binding.pictureBlurred.loadImage(
            ApiUrls.resolveUrl(visitor.picture_blurred),
            R.drawable.placeholder_blurred
        )
        // Restored because a reveal tap fades this view to 0, and recycled holders would otherwise
        // stay transparent.
        holder.binding.pictureBlurred.alpha = 1f
        holder.binding.pictureBlurred.visibility = if (visitor.revealed) View.GONE else View.VISIBLE
        // INVISIBLE rather than GONE keeps the sharp picture's space so the cell size does not
        // change.
        holder.binding.picture.visibility = if (visitor.revealed) View.VISIBLE else View.INVISIBLE
        // New visitors get a highlighted background, and 0 removes it for reused cells.
        holder.binding.pictureContainer.setBackgroundResource(
            if (visitor.isNew)
                R.drawable.background_visitor
            else
                0
        )
        holder.binding.visitorsNameTv.visibility = if (showNames) View.VISIBLE else View.GONE
        if (showNames) {
            holder.binding.visitorsNameTv.text = visitor.infoText
        }
        holder.binding.visitorsTv.text = run {
            // visit_timestamp is in seconds. Example: 90 minutes ago gives diffHours 1 and
            // diffDays 0, so the hours string is used. 7 days still uses days, and 8 days gives 1
            // week.
            val visitTime = Instant.ofEpochMilli(visitor.visit_timestamp * 1000)
            val now = Instant.now()
            return@run if (now.isAfter(visitTime)) {
                val diffMinutes = ChronoUnit.MINUTES.between(visitTime, now).toInt()
                val diffHours = ChronoUnit.HOURS.between(visitTime, now).toInt()
                val diffDays = ChronoUnit.DAYS.between(visitTime, now).toInt()
                val diffWeeks = diffDays / 7
                if (diffHours == 0) {
                    AppContext.get().resources.getString(
                        R.string.time_abbr_ago,
                        AppContext.get().resources.getQuantityString(
                            R.plurals.time_x_mins,
                            diffMinutes,
                            diffMinutes
                        )
                    )
                } else if (diffDays == 0) {
                    AppContext.get().resources.getString(
                        R.string.time_abbr_ago,
                        AppContext.get().resources.getQuantityString(
                            R.plurals.time_x_hours,
                            diffHours,
                            diffHours
                        )
                    )
                } else if (diffDays <= 7) {
                    AppContext.get().resources.getString(
                        R.string.time_abbr_ago,
                        AppContext.get().resources.getQuantityString(
                            R.plurals.time_x_days,
                            diffDays,
                            diffDays
                        )
                    )
                } else {
                    AppContext.get().resources.getString(
                        R.string.time_abbr_ago,
                        AppContext.get().resources.getQuantityString(
                            R.plurals.time_x_weeks,
                            diffWeeks,
                            diffWeeks
                        )
                    )
                }
            } else {
                // A visit time equal to or after now shows zero minutes without the "ago" wrapper.
                AppContext.get().resources.getQuantityString(
                    R.plurals.time_x_mins,
                    0,
                    0
                )
            }
        }

        // Animate only cells beyond the threshold that are bound in increasing order, i.e. while
        // scrolling down. Otherwise, stop any animation the recycled view was running.
        if (position > visibleRows - 1 && position > lastPosition) {
            holder.itemView.startAnimation(holder.upAnimation)
        } else {
            holder.itemView.clearAnimation()
        }
        lastPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CellVisitorNewBinding.inflate(
            parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            parent,
            false
        )
        return VisitorViewHolder(binding)
    }

    /**
     * Stops a running entrance animation so it is not carried into the next binding.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as VisitorViewHolder).itemView.clearAnimation()
    }

    inner class VisitorViewHolder(val binding: CellVisitorNewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Loaded once per holder and restarted on each qualifying bind.
         */
        val upAnimation: Animation =
            AnimationUtils.loadAnimation(context, R.anim.up_from_bottom)

        init {
            // Both the sharp and blurred pictures route to the same handler through ClickThrottle
            // with a 200 ms value.
            binding.picture.setOnClickListener(
                ClickThrottle(200L) {
                    handleClick(this@VisitorViewHolder)
                }
            )
            binding.pictureBlurred.setOnClickListener(
                ClickThrottle(200L) {
                    handleClick(this@VisitorViewHolder)
                }
            )
        }

        private fun handleClick(holder: VisitorViewHolder) {

            // The holder can lose its position between the tap and this call, and then visitors
            // cannot be indexed.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                val visitor = visitors[holder.adapterPosition]
                // Set before branching so every path below acts on this visitor's user.
                viewModel.userId = visitor.user_id

                if (viewModel.revealed) {
                    if (visitor.revealed) {
                        // Already revealed: the visitor is removed through the view model, its
                        // highlight is cleared, and the profile opens.
                        viewModel.removeVisitor(visitor)
                        holder.binding.pictureContainer.setBackgroundResource(0)
                        viewModel.openProfile(visitor)
                    } else {
                        // Shows the sharp picture underneath, then fades the blurred one out over
                        // 300 ms. The reveal request runs on the IO dispatcher in the view model's
                        // scope, so it is not tied to this view.
                        holder.binding.picture.visibility = View.VISIBLE
                        holder.binding.pictureBlurred.animate().alpha(0.0f).setDuration(300).start()
                        holder.binding.pictureContainer.setBackgroundResource(0)
                        viewModel.removeVisitor(visitor)
                        viewModel.userId = visitor.user_id
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            viewModel.revealVisitor(visitor)
                        }
                    }
                } else {
                    if (visitor.revealed) {
                        viewModel.openProfile(visitor)
                    } else {
                        // The invite screen is shown while the stored count is below
                        // config.showTimesInvite and no visitor has been revealed, and each
                        // showing increments the count. With showTimesInvite 3, the first three
                        // taps invite and the fourth goes to purchase.
                        val showInvite =
                            AppConfig.preferences().getInt("_invite_visitor_count", 0)
                                .let {
                                    if (it < viewModel.config.showTimesInvite
                                        && !AppConfig.preferences()
                                            .getBoolean("_visitor_revealed", false)
                                    ) {
                                        AppConfig.preferences().edit {
                                            putInt("_invite_visitor_count", it.plus(1))
                                        }
                                        true
                                    } else {
                                        false
                                    }
                                }

                        if (showInvite) {
                            viewModel.userId = visitor.user_id
                            // Posts the activity class for an observer of newVisitorLiveData to
                            // act on.
                            viewModel.newVisitorLiveData.value = InviteFriendsVisitorActivity::class.java
                        } else {
                            // Otherwise opens the purchase screen with its pager and payment
                            // extras. Nothing starts when the view model's context is null.
                            val intent = IabActivity.newIntent(viewModel.context)
                                .also {
                                    it.putExtra("pager_position", 2)
                                    it.putExtra("payment_for", 4)
                                }
                            viewModel.context?.startActivity(intent)
                        }
                    }
                }
            }
        }
    }
}
