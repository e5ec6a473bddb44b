/*
 * Renders LicenseItem rows in a RecyclerView as headers, clickable rows or toggle rows.
 * getItemViewType picks the holder kind from the item flags, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder casts the holder and fills it. Clicks and toggle changes
 * are wrapped in ItemClickListener and ItemCheckedListener and forwarded to the
 * LicenseClickCallback given at construction.
 */
package app.profile.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.dpToPx
import de.tallator.bibflirt.databinding.LicenseClickableItemBinding
import de.tallator.bibflirt.databinding.LicenseHeaderItemBinding
import de.tallator.bibflirt.databinding.LicenseToggleableItemBinding

class LicenseAdapter(
    val settingsItems: List<LicenseItem>,
    private val clickListener: LicenseClickCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = settingsItems.size

    /**
     * Maps the three holders' view-type constants to inflated bindings; any other type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        HeaderViewHolder.viewType -> HeaderViewHolder(
                LicenseHeaderItemBinding.inflate(LayoutInflater.from(parent.context),
                        parent, false))
        ClickableViewHolder.viewType -> ClickableViewHolder(
                LicenseClickableItemBinding.inflate(LayoutInflater.from(parent.context),
                        parent, false))
        ToggleViewHolder.viewType -> ToggleViewHolder(
                LicenseToggleableItemBinding.inflate(LayoutInflater.from(parent.context),
                        parent, false))
        else -> throw ClassCastException("Unknown viewType $viewType")
    }

    /**
     * Headers take precedence over toggles, so an item with neither flag becomes a clickable row
     * of type 1.
     */
    override fun getItemViewType(position: Int) = when {
        settingsItems[position].isHeader -> HeaderViewHolder.viewType
        settingsItems[position].hasToggle -> ToggleViewHolder.viewType
        else -> ClickableViewHolder.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // Reads the item through holder.adapterPosition instead of the position parameter and
            // tests hasToggle before isHeader; each cast throws if the holder was created for
            // another type.
            settingsItems[holder.adapterPosition].hasToggle -> {
                holder as ToggleViewHolder
                holder.bind(settingsItems[holder.adapterPosition], clickListener)
            }
            settingsItems[holder.adapterPosition].isHeader -> {
                holder as HeaderViewHolder
                holder.bind(settingsItems[holder.adapterPosition])
            }
            else -> {
                holder as ClickableViewHolder
                holder.bind(settingsItems[holder.adapterPosition], clickListener)
            }
        }
    }

    /**
     * The header layout's root view carries the text itself, so only the title is shown.
     */
    class HeaderViewHolder(val binding: LicenseHeaderItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LicenseItem) {
            binding.root.text = item.title
        }

        companion object {
            /**
             * The three viewType constants must stay distinct, because onCreateViewHolder matches
             * them against the result of getItemViewType.
             */
            const val viewType = 0
        }
    }

    class ClickableViewHolder(
        val binding: LicenseClickableItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LicenseItem, clickListener: LicenseClickCallback) {
            binding.itemTv.text = item.title
            binding.divider.visibility = if (item.showDivider) View.VISIBLE else View.GONE
            // The listener is replaced on every bind so that a recycled row reports the item it
            // now shows.
            binding.root.setOnClickListener(ItemClickListener(clickListener, item))
            // Rows marked isBottom get a 40 dp margin under the divider; other rows reset it to 0
            // because a recycled view keeps its earlier layout params.
            if (item.isBottom) {
                val lp = binding.divider.layoutParams as LinearLayout.LayoutParams
                lp.bottomMargin = 40.dpToPx(binding.root.context)
            } else {
                val lp = binding.divider.layoutParams as LinearLayout.LayoutParams
                lp.bottomMargin = 0
            }
        }

        companion object {
            const val viewType = 1
        }
    }


    class ToggleViewHolder(
        val binding: LicenseToggleableItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LicenseItem, clickListener: LicenseClickCallback) {
            binding.toggle.text = item.title
            binding.toggle.isChecked = item.isChecked
            binding.divider.visibility = if (item.showDivider) View.VISIBLE else View.GONE
            // This is set after isChecked, so assigning the state does not call the new listener
            // for the item being bound.
            binding.toggle.setOnCheckedChangeListener(ItemCheckedListener(clickListener, item))
            if (item.isBottom) {
                val lp = binding.divider.layoutParams as LinearLayout.LayoutParams
                lp.bottomMargin = 40.dpToPx(binding.root.context)
            } else {
                val lp = binding.divider.layoutParams as LinearLayout.LayoutParams
                lp.bottomMargin = 0
            }
        }

        companion object {
            const val viewType = 2
        }
    }
}
