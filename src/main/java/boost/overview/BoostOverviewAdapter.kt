/*
 * Builds the rows of a one-column list of boost benefits and binds each row to an inflated item
 * layout. getItems derives the rows from the profile's gender and
 * hasOldSubscriptionBenefitsAvailable plus the current BoostStatus figures. The list is rebuilt on
 * each getItemCount and onBindViewHolder call, so the counts reflect the status at bind time.
 * onCreateViewHolder checks the layout's required children before binding. A tap on a visible info
 * button is forwarded to the InfoListener supplied by the host.
 */
package boost.overview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.core.PreferencesStore
import counters.BoostStatus
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.BoostedOverviewItemBinding
import de.tallator.bibflirt.models.ModelProfile

class BoostOverviewAdapter(
    private val profile: ModelProfile,
    private var listener: InfoListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callback the host implements; the adapter calls it with no arguments whenever a visible info
     * button is tapped.
     */
    interface InfoListener {
        fun onInfoClick()
    }

    /**
     * Rebuilds the list just to count it; every branch of getItems yields four rows, so the count
     * is four.
     */
    override fun getItemCount(): Int {
        return getItems().size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        // A fresh list is built here too, and every branch returns its four rows in the same
        // order, so each position maps to the same benefit that getItemCount counted.
        val item = getItems()[position]
        viewHolder.binding.boostOverviewTitle.setText(item.boostOverviewTitle)
        viewHolder.binding.boostOverviewImage.setImageResource(item.boostOverviewImageView)
        // A null counter means the row has no limit, so the unlimited_overview string is shown
        // instead of a number; a counter of zero still prints 0.
        if (item.boostOverviewCounter == null) {
            viewHolder.binding.boostOverviewCounter.setText(R.string.unlimited_overview)
        } else {
            viewHolder.binding.boostOverviewCounter.text = item.boostOverviewCounter.toString()
        }
        // GONE rather than INVISIBLE collapses the space on rows without an interval; visibility
        // is set on both paths because holders are recycled between rows.
        if (item.boostOverviewCounterTimeInterval != null) {
            viewHolder.binding.boostOverviewTime.text = item.boostOverviewCounterTimeInterval
            viewHolder.binding.boostOverviewTime.visibility = View.VISIBLE
        } else {
            viewHolder.binding.boostOverviewTime.visibility = View.GONE
        }
        // Only the messages row offers the info button
        if (viewHolder.binding.boostOverviewTitle.text == PreferencesStore.getString(R.string.messages_counter)) {
            viewHolder.binding.infoButton.visibility = View.VISIBLE
        } else {
            viewHolder.binding.infoButton.visibility = View.GONE
        }

        // The listener is set again on every bind, replacing the one from the holder's previous
        // position; it can only fire while the button is visible.
        viewHolder.binding.infoButton.setOnClickListener {
            listener.onInfoClick()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            (LayoutInflater.from(parent.context)
                .inflate(R.layout.boosted_overview_item, parent, false))

        // missingId is advanced just before each lookup, so when a lookup returns null it names
        // the first absent view, checked in the order counter, image, time, title, info button.
        var missingId = R.id.boost_overview_counter
        val counterTv = ViewBindings.findChildViewById<TextView>(itemView, R.id.boost_overview_counter)
        if (counterTv != null) {
            missingId = R.id.boost_overview_image
            val image = ViewBindings.findChildViewById<ImageView>(itemView, R.id.boost_overview_image)
            if (image != null) {
                missingId = R.id.boost_overview_time
                val timeTv = ViewBindings.findChildViewById<TextView>(itemView, R.id.boost_overview_time)
                if (timeTv != null) {
                    missingId = R.id.boost_overview_title
                    val titleTv = ViewBindings.findChildViewById<TextView>(itemView, R.id.boost_overview_title)
                    if (titleTv != null) {
                        missingId = R.id.info_button
                        val infoButton = ViewBindings.findChildViewById<ImageButton>(itemView, R.id.info_button)
                        if (infoButton != null) {
                            val binding =
                                BoostedOverviewItemBinding.bind(itemView)
                            return ViewHolder(binding)
                        }
                    }
                }
            }
        }
        // Reached only when a required child is missing; the resource name of that id goes into
        // the exception message.
        val resourceName = itemView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Picks one of four fixed four-row lists; rows built from only a title and an icon keep a null
     * counter and interval, so they render as unlimited with no time line.
     */
    fun getItems(): List<BoostOverviewDataClass> {
        val list: List<BoostOverviewDataClass>
        // Gender is an exact string match and the flag is compared against true or false, so a
        // null flag or any other gender value falls through to the final else.
        if (profile.gender == "male" && profile.hasOldSubscriptionBenefitsAvailable == false) {
            val allStatus = BoostStatus.forAll()
            // The remaining count is limit minus value; for example, limit 10 and value 3 show 7
            // on the messages row.
            val benefitsLimit = allStatus.limit - allStatus.value
            // resetInterval is divided by 60 twice and truncated to Int before formatting; for
            // example, 86400 becomes 24 and 5400 becomes 1.
            val benefitsInterval =
                PreferencesStore.getString(
                    R.string.benefits_time_interval,
                    (BoostStatus.forAll().resetInterval / 60 / 60).toInt()
                )

            list = listOf(
                BoostOverviewDataClass(
                    R.string.messages_counter,
                    R.drawable.boosted_overview_message_ic,
                    benefitsLimit,
                    benefitsInterval
                ),
                BoostOverviewDataClass(
                    R.string.reveal_visitors_winked_you, R.drawable.boosted_overview_reveal_ic
                ),
                BoostOverviewDataClass(
                    R.string.unlimited_winks_benefit, R.drawable.boosted_overview_winked_ic
                ),
                BoostOverviewDataClass(
                    R.string.area_reveals_counter, R.drawable.boosted_overview_star_magic
                )
            )
        } else if (profile.gender == "male" && profile.hasOldSubscriptionBenefitsAvailable == true) {
            // With old subscription benefits the per-user status is used instead, and its
            // remainder goes on the area reveals row rather than on the messages row.
            val userStatus = BoostStatus.forUser()
            val areaRevealsLimit = userStatus.limit - userStatus.value
            val benefitsInterval =
                PreferencesStore.getString(
                    R.string.benefits_time_interval,
                    (BoostStatus.forUser().resetInterval / 60 / 60).toInt()
                )

            list = listOf(
                BoostOverviewDataClass(
                    R.string.messages_counter, R.drawable.boosted_overview_message_ic
                ),
                BoostOverviewDataClass(
                    R.string.reveal_visitors_winked_you, R.drawable.boosted_overview_reveal_ic
                ),
                BoostOverviewDataClass(
                    R.string.unlimited_winks_benefit, R.drawable.boosted_overview_winked_ic
                ),
                BoostOverviewDataClass(
                    R.string.area_reveals_counter,
                    R.drawable.boosted_overview_star_magic,
                    areaRevealsLimit,
                    benefitsInterval
                )
            )
        } else if (profile.gender == "female" && profile.hasOldSubscriptionBenefitsAvailable == false) {
            // Neither this branch nor the else branch attaches a counter, so every row shows as
            // unlimited.
            list = listOf(
                BoostOverviewDataClass(
                    R.string.messages_counter, R.drawable.boosted_overview_message_ic
                ),
                BoostOverviewDataClass(
                    R.string.reveal_visitors_winked_you, R.drawable.boosted_overview_reveal_ic
                ),
                BoostOverviewDataClass(
                    R.string.unlimited_winks_benefit, R.drawable.boosted_overview_winked_ic
                ),
                BoostOverviewDataClass(
                    R.string.area_reveals_counter, R.drawable.boosted_overview_star_magic
                )
            )
        } else {
            list = listOf(
                BoostOverviewDataClass(
                    R.string.messages_counter, R.drawable.boosted_overview_message_ic
                ),
                BoostOverviewDataClass(
                    R.string.reveal_visitors_winked_you, R.drawable.boosted_overview_reveal_ic
                ),
                BoostOverviewDataClass(
                    R.string.unlimited_winks_benefit, R.drawable.boosted_overview_winked_ic
                ),
                BoostOverviewDataClass(
                    R.string.area_reveals_counter, R.drawable.boosted_overview_star_magic
                )
            )
        }
        return list
    }

    inner class ViewHolder(val binding: BoostedOverviewItemBinding) : RecyclerView.ViewHolder(binding.root)
}
