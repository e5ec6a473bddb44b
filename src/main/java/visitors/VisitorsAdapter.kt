/*
 * Shows visitor profiles in a RecyclerView whose cells are sized and padded from the screen width
 * split into three. Each bind loads the picture through the image loader and writes the name and
 * relative visit time. Layout values are computed once in init and read on every bind, and
 * lastPosition carries across binds so that only cells bound further down, at or past animateFrom,
 * slide in. A tap on a picture checks the view model's revealed flag, a stored invite counter and
 * a config limit, then opens the profile, offers the invite screen through the model's channel, or
 * opens the paywall.
 */
package visitors

import android.content.Context
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.async.ExceptionHandlers
import app.binding.CellVisitorNewBinding
import app.core.BaseUrlProvider
import app.core.DebouncedClickListener2
import app.core.TimeFormatter
import app.event.ImageLoaders
import coil.request.ImageRequest
import app.payment.PaywallSource
import com.google.android.material.imageview.ShapeableImageView
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.utils.dpToPx
import kotlinx.coroutines.launch

class VisitorsAdapter(var activity: FragmentActivity, val showNames: Boolean, val model: VisitorsViewModel) :
	RecyclerView.Adapter<VisitorsAdapter.VisitorHolder>() {
	
	/**
	 * Backing list read by position in every bind and in the click handler; getItemCount returns
	 * its size, so it must match what the adapter was last told.
	 */
	var visitors = ArrayList<ModelRealmVisitor>()
	
	/**
	 * When true, the first cell is still bound but left invisible, so it keeps its space in the
	 * layout.
	 */
	var hideFirstItem = false
	/**
	 * Position of the most recent bind; a bind at a higher position counts as moving forward and
	 * may animate.
	 */
	var lastPosition = -1
	
	var topPadding: Int
	var bottomPadding: Int
	
	var animateFrom: Int = 0
	
	init {
		val resources = activity.resources
		val screenHeight = app.core.PriceFormatter.getScreenHeight()
		val screenWidth = app.core.PriceFormatter.getScreenWidth()
		
		// Side of one cell: the width less both side paddings, split into three, less a picture
		// margin on each side. For example, a width of 1080 px, a side padding of 16 px and a
		// margin of 4 px give (1080-32)/3-8 = 341.
		val imageSizeCells = (screenWidth - resources.getDimensionPixelSize(R.dimen.visitors_side_padding) * 2) / 3 - resources.getDimensionPixelSize(
			R.dimen.visitors_picture_margin
		) * 2
		
		val textPaint = TextPaint()
		textPaint.textSize = resources.getDimensionPixelSize(R.dimen.visitors_text_size).toFloat()
		textPaint.textSize = resources.getDimensionPixelSize(R.dimen.visitors_text_size).toFloat()
		
		// Height of one line at the cell text size, measured with a layout as wide as the screen
		// so the sample stays on one line.
		val textHeight =
			(StaticLayout.Builder.obtain("Test text", 0, 9, textPaint, screenWidth).build()).height
		
		// Offset for pushed-up cells: the cell size less the text's top margin, the text height
		// and a quarter of the cell.
		bottomPadding =
			imageSizeCells - resources.getDimensionPixelSize(R.dimen.visitors_text_top_margin) - textHeight - (imageSizeCells * 0.25).toInt()
		topPadding = imageSizeCells - 12.dpToPx().toInt()
		
		// Number of whole cells that fit into the screen height once 90 dp is set aside.
		val itemsOnScreen = ((screenHeight - 90.dpToPx().toInt()) / imageSizeCells)
		
		// Turns that count into a cell position. For example, 4 gives 4+2 = 6, and 5 gives 4+3 =
		// 7.
		val row3 = if (itemsOnScreen % 2 == 0) {
			itemsOnScreen + itemsOnScreen / 2
		} else {
			(itemsOnScreen - 1) + (itemsOnScreen + 1) / 2
		}
		
		// Cells from this position on slide in when they are first bound
		animateFrom = row3
		
		initVisitorsList()
	}
	
	override fun getItemCount(): Int {
		return visitors.size
	}

	override fun getItemId(position: Int): Long {
		return visitors[position].hashCode().toLong()
	}

	override fun onBindViewHolder(holder: VisitorHolder, position: Int) {
		val visitor = visitors[position]

		if (position == 0 && hideFirstItem) {
			holder.itemView.visibility = View.INVISIBLE
		} else {
			holder.itemView.visibility = View.VISIBLE
			// Positions 0 and 2 get topPadding above them, while 1 and every multiple of 3 get
			// bottomPadding below. All other positions get bottomPadding above, so 3 and 6 are
			// padded below and 4 and 5 are padded above.
			if (position == 0 || position == 2) {
				holder.itemView.setPaddingRelative(0, topPadding, 0, 0)
			} else if (position == 1) {
				holder.itemView.setPaddingRelative(0, 0, 0, bottomPadding)
			} else if (position % 3 == 0) {
				holder.itemView.setPaddingRelative(0, 0, 0, bottomPadding)
			} else {
				holder.itemView.setPaddingRelative(0, bottomPadding, 0, 0)
			}
		}

		val pictureView = holder.binding.picture
		val url = BaseUrlProvider.parseUrl(visitor.profile_picture)
		val imageLoader = ImageLoaders.imageLoader(pictureView.context)
		val request = ImageRequest.Builder(pictureView.context)
			.data(url)
			.target(pictureView)
			.placeholder(R.drawable.profilepic)
			.build()
		imageLoader.enqueue(request)

		// Unrevealed names keep only the first two characters of the first name, followed by
		// asterisks.
		if (model.revealed) {
			holder.binding.visitorsNameTv.text = visitor.firstname + ", " + visitor.age
			holder.binding.visitorsTv.text = TimeFormatter.formatRelativeMillis(visitor.visit_timestamp * 1000)
		} else {
			holder.binding.visitorsNameTv.text = visitor.firstname.take(2) + "**, " + visitor.age
			holder.binding.visitorsTv.text = TimeFormatter.formatRelativeMillis(visitor.visit_timestamp * 1000)
		}

		// When names are shown, the info text replaces the name text set above, and the time text
		// is written again either way.
		holder.binding.visitorsNameTv.visibility = if (showNames) View.VISIBLE else View.GONE
		if (showNames) holder.binding.visitorsNameTv.text = visitor.getInfoText()
		holder.binding.visitorsTv.text = TimeFormatter.formatRelativeMillis(visitor.visit_timestamp * 1000)

		// For example, with animateFrom 7, binding 7 after 6 animates, but binding 5 after 8
		// clears any running animation.
		if (position > animateFrom - 1 && position > lastPosition) {
			holder.itemView.startAnimation(holder.animation)
		} else {
			holder.itemView.clearAnimation()
		}
		lastPosition = position
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisitorHolder {
		val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val view = inflater.inflate(R.layout.cell_visitor_new, parent, false)
		// Bind the cell's children, reporting the first one that is missing
		var missingId = R.id.picture
		val picture = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.picture)
		if (picture != null) {
			// missingId is advanced before each lookup so the exception names the child that was
			// not found; pictureContainer is only checked for presence and is not kept in the
			// binding.
			missingId = R.id.pictureContainer
			if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.pictureContainer) != null) {
				missingId = R.id.visitorsNameTv
				val nameView = ViewBindings.findChildViewById<TextView>(view, R.id.visitorsNameTv)
				if (nameView != null) {
					missingId = R.id.visitorsTv
					val timeView = ViewBindings.findChildViewById<TextView>(view, R.id.visitorsTv)
					if (timeView != null) {
						val binding = CellVisitorNewBinding(view as ConstraintLayout, picture, nameView, timeView)
						return VisitorHolder(binding)
					}
				}
			}
		}
		throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
	}

	/**
	 * Stops a slide-in that is still running when the cell is reused for another position.
	 */
	override fun onViewRecycled(holder: VisitorHolder) {
		holder.itemView.clearAnimation()
	}

	inner class VisitorHolder(val binding: CellVisitorNewBinding) : RecyclerView.ViewHolder(binding.root) {

		/**
		 * Loaded once per holder and replayed by onBindViewHolder.
		 */
		val animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom)

		init {

			// The debounced listener reads the holder's adapter position at tap time and ignores
			// the tap while it is -1.
			binding.picture.setOnClickListener(DebouncedClickListener2 {
				val position = adapterPosition
				if (position != -1) {

					val visitor = visitors[position]
					// The user id is stored on the model before any branch, so whichever screen
					// opens next can read it.
					model.userId = visitor.user_id
					val prefs = api.Subscription.forAll
					val invites = prefs.getInt("_invite_visitor_count", 0)
					// For example, with showTimesInvite 3 and _visitor_revealed unset, the first
					// three taps on unrevealed visitors offer the invite and the fourth opens the
					// paywall.
					if (model.revealed) {
						model.openProfileActivity(visitor)
					} else if (invites < model.config.showTimesInvite && !prefs.getBoolean("_visitor_revealed", false)) {
						// Until a visitor is revealed, the invite screen is offered showTimesInvite
						// times; sharing the invite reveals this visitor (VisitorsFragment, 732).
						prefs.edit().putInt("_invite_visitor_count", invites + 1).apply()
						// The activity class is sent through the model's channel rather than
						// started here, so whoever collects revealScreenChannel opens it.
						model.viewModelScope.launch { model.revealScreenChannel.send(InviteFriendsVisitorActivity::class.java) }
					} else {
						// Reached when the invite count has hit the limit or _visitor_revealed is
						// set; the extras tag the paywall with its source.
						activity.startActivity(IabActivity.PaymentLauncher.createIntent(activity).apply {
							putExtra("paywall_source", "access_your_visitors")
							putExtra("boost_reason", PaywallSource.VISITORS)

						})
					}
				}
			})
		}
	}

	private fun initVisitorsList() {
	}
}
