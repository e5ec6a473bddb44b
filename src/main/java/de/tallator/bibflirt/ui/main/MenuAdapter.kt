/*
 * Feeds a menu list with four fixed entries plus a boost entry whose index comes from the injected
 * ModelConfig. getView inflates or recycles a row, keeps its child views in a ViewHolder stored in
 * the view's tag, and binds icon, tint, subtext and title. The same config flags pick the
 * highlighted row and hide the dividers around it.
 */
package de.tallator.bibflirt.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import de.tallator.bibflirt.R
import de.tallator.bibflirt.helper.colorFilter
import de.tallator.bibflirt.manager.Style
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.screen.menu.MenuEntry
import de.tallator.bibflirt.utils.UtilsAndroid
import de.tallator.bibflirt.utils.style

import org.koin.core.KoinComponent
import org.koin.core.inject

class MenuAdapter(context: Context) : BaseAdapter(), KoinComponent {
    private val items = arrayListOf(
    	MenuEntry(R.string.settings_write_note, R.string.settings_write_note_subtext, R.drawable.ic_menu_post2, ContextCompat.getColor(context, R.color.menu_post)),
	    MenuEntry(R.string.settings_your_notes, R.string.settings_my_love_notes_subtext, R.drawable.ic_menu_your_notes, null),
	    MenuEntry(R.string.settings_acc_settings, R.string.settings_preferences_subtext, R.drawable.ic_menu_preferences2, null),
	    MenuEntry(R.string.settings_feedback, R.string.settings_feedback_subtext, R.drawable.ic_menu_feedback, null)
    )

    private val inflater = LayoutInflater.from(context)
	/**
	 * Injected lazily through Koin; the first read happens in init, so Koin must already be
	 * started when the adapter is constructed.
	 */
	private val config: ModelConfig by inject()

    init {
    	// Inserts the boost entry at boost_position - 1, clamped at 0: a value of 3 puts it at
    	// index 2, while 0 or 1 puts it first.
    	items.add(maxOf(config.boost_position - 1, 0), MenuEntry(
		    R.string.settings_boost, R.string.settings_boost_subtext, R.drawable.ic_menu_subscription2,
		    ContextCompat.getColor(context, R.color.colorPrimary_500)))
    }

	override fun getCount(): Int {
		// Build-variant check; outside the "spotted" variant the last entry is hidden
		return if ("spotted" == "spotted") items.size else items.size - 1
	}

	override fun getItem(position: Int): Any = items[position]
	override fun getItemId(position: Int): Long = position.toLong()

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		// A recycled view already carries its ViewHolder in the tag, so findViewById runs only
		// when a row is freshly inflated.
		val view = convertView ?: inflater.inflate(R.layout.cell_menu_row, parent, false)
		.also { it.tag = ViewHolder(it) }
		val holder = view.tag as ViewHolder

		// With highlight on, the divider is hidden on the last row and on the row just above the
		// boost entry, e.g. boost_position 3 hides it at index 1; with highlight off every row
		// shows it.
		holder.dividerView.isVisible = (position < count - 1 && position != config.boost_position - 2) || !config.boost_highlight

		if(config.boost_highlight && position == config.boost_position - 1) {
			holder.titleView.style(Style.SEMIBOLD)
			holder.titleView.setTextColor(ContextCompat.getColor(view.context, R.color.colorPrimary_500))
			holder.highlightTopView.isVisible = true
			holder.highlightBottomView.isVisible = true
		} else {
			// Styling is reset explicitly because a recycled row may still carry the highlighted
			// look from an earlier position.
			holder.titleView.style(Style.NORMAL)
			holder.titleView.setTextColor(ContextCompat.getColor(view.context, R.color.grey_800))
			holder.highlightTopView.isGone = true
			holder.highlightBottomView.isGone = true
		}

		holder.iconView.setImageResource(items[position].drawable)
		// A row with no colour clears any filter left by its previous use.
		val color = items[position].color
		if (color != null) holder.iconView.colorFilter(color.toInt(), BlendModeCompat.SRC_IN) else holder.iconView.clearColorFilter()
		holder.subtextView.setText(items[position].text)

		// The boost entry's title is resolved through UtilsAndroid.appString instead of setText
		// with the resource id.
		if (position == config.boost_position - 1) {
			holder.titleView.text = UtilsAndroid.appString(items[position].name)
		} else {
			holder.titleView.setText(items[position].name)
		}

		return view
	}

	class ViewHolder(view: View) {
		val iconView: ImageView = view.findViewById(R.id.icon)
		val titleView: TextView = view.findViewById(R.id.titleTv)
		val subtextView: TextView = view.findViewById(R.id.subtext)
		val dividerView: View = view.findViewById(R.id.divider)
		val highlightTopView: View = view.findViewById(R.id.highlightTop)
		val highlightBottomView: View = view.findViewById(R.id.highlightBottom)
	}
}
