/*
 * Supplies the rows of a list menu: four fixed items plus a boost item inserted at the index taken
 * from the config. getView reuses row views through their tag and sets divider visibility,
 * highlight styling and title text from config.boost_position and boost_highlight. The constructor
 * throws if the theme's colorPrimary can't be resolved.
 */
package app.zenrenix

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.text.TextStyles
import app.util.AppStrings
import com.google.android.material.color.MaterialColors
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.CellMenuRowBinding
import de.tallator.bibflirt.models.ModelConfig

class MenuAdapter(context: Context, val config: ModelConfig) : BaseAdapter() {
    /**
     * Filled once in init; getView assumes the boost entry sits at index boost_position - 1.
     */
    val menuItems: MutableList<MenuItem>
    val inflater: LayoutInflater

    init {
        menuItems = mutableListOf(
            MenuItem(
                R.string.settings_write_note,
                R.string.settings_write_note_subtext,
                R.drawable.menu_post2,
                ContextCompat.getColor(context, R.color.menu_post)
            ),
            MenuItem(
                R.string.settings_your_notes,
                R.string.settings_my_love_notes_subtext,
                R.drawable.menu_your_notes,
                null
            ),
            MenuItem(
                R.string.settings_acc_settings,
                R.string.settings_preferences_subtext,
                R.drawable.menu_preferences2,
                null
            ),
            MenuItem(
                R.string.settings_feedback,
                R.string.settings_feedback_subtext,
                R.drawable.menu_feedback,
                null
            )
        )
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // White is the fallback value, so a theme whose colorPrimary is actually white is rejected
        // too.
        val colorPrimary = MaterialColors.getColor(context, com.yalantis.ucrop.R.attr.colorPrimary, Color.WHITE)
        if (colorPrimary == Color.WHITE) {
            throw IllegalStateException("colorPrimary could not be loaded")
        }
        // Example: boost_position 2 gives index 1, between the write-note and your-notes rows; 0
        // and 1 both give index 0. Values above 5 give an index past the end of the four-item
        // list, and add throws.
        menuItems.add(
            Math.max(config.boost_position - 1, 0),
            MenuItem(
                R.string.settings_boost,
                R.string.settings_boost_subtext,
                R.drawable.menu_subscription2,
                colorPrimary
            )
        )
    }

    override fun getCount(): Int {
        // compares two constants; the last row is left out when they differ
        return if ("spotted" == "spotted") menuItems.size else menuItems.size - 1
    }

    /**
     * The MenuItem comes back typed as Any, so callers must cast it.
     */
    override fun getItem(i: Int): Any {
        return menuItems.get(i)
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        val row: CellMenuRowBinding
        val rowView: View
        // A new row keeps its binding in the view's tag, so a recycled view can skip bind().
        if (view == null) {
            rowView = inflater.inflate(R.layout.cell_menu_row, parent, false)
            row = CellMenuRowBinding.bind(rowView)
            rowView.tag = row
        } else {
            rowView = view
            row = rowView.tag as CellMenuRowBinding
        }
        // With highlighting off, every row shows a divider; with it on, the last row and row
        // boost_position - 2 hide it, e.g. rows 1 and 4 when boost_position is 3.
        row.divider.visibility =
            if ((i < count - 1 && i != config.boost_position - 2) || !config.boost_highlight) View.VISIBLE else View.GONE

        // The else branch resets every highlight setting, because a recycled view may still carry
        // the boost row's styling.
        if (config.boost_highlight && i == config.boost_position - 1) {
            TextStyles.applyHighlight(row.titleTv)
            row.titleTv.setTextColor(
                MaterialColors.getColor(
                    row.root,
                    com.yalantis.ucrop.R.attr.colorPrimary
                )
            )
            row.highlightTop.visibility = View.VISIBLE
            row.highlightBottom.visibility = View.VISIBLE
        } else {
            TextStyles.clearHighlight(row.titleTv)
            row.titleTv.setTextColor(
                MaterialColors.getColor(
                    row.root,
                    R.attr.colorOnSurface
                )
            )
            row.highlightTop.visibility = View.GONE
            row.highlightBottom.visibility = View.GONE
        }

        row.icon.setImageResource(menuItems.get(i).iconRes)
        val color = menuItems.get(i).tintColor
        // Rows with no tint have any color filter from a recycled view cleared.
        if (color != null) {
            row.icon.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN)
            )
        } else {
            row.icon.clearColorFilter()
        }
        row.subtext.setText(menuItems.get(i).subtextRes)
        // This check ignores boost_highlight. If boost_position is 0 or less, the boost item sits
        // at index 0 but no index matches, so it gets a plain title.
        if (i == config.boost_position - 1) {
            row.titleTv.text = AppStrings.getStyledText(menuItems[i].titleRes)
        } else {
            row.titleTv.setText(menuItems.get(i).titleRes)
        }
        return row.root
    }
}
