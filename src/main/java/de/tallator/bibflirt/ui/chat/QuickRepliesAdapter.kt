/*
 * A RecyclerView adapter with one button per entry of the replies map. The value is the label, and
 * a click sends both the label and its key to the listener. A null map shows no rows.
 */
package de.tallator.bibflirt.ui.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.binding.TwoButtonBinding
import de.tallator.bibflirt.R
import app.core.DebouncedClickListener

class QuickRepliesAdapter(
    val listener: QuickReplyListener
) : RecyclerView.Adapter<QuickRepliesAdapter.QuickReplyViewHolder>() {

    var replies: Map<String, String>? = null

    class QuickReplyViewHolder(val binding: TwoButtonBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickReplyViewHolder {
        /**
         * The layout root must be a Button, or the cast below throws.
         */
        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.item_quick_replies, parent, false)
            ?: throw NullPointerException("rootView")
        val button = view as Button
        /**
         * The same button fills both binding slots, and only leftButton is used.
         */
        return QuickReplyViewHolder(TwoButtonBinding(button, button))
    }

    override fun onBindViewHolder(holder: QuickReplyViewHolder, position: Int) {
        // The position indexes the map's iteration order. The key array is rebuilt on every bind.
        val key = replies!!.keys.toTypedArray()[position]
        val text = replies!![key]!!
        holder.binding.leftButton.text = text
        holder.binding.leftButton.setOnClickListener(DebouncedClickListener {
            listener.onQuickReplySelected(
                text, key
            )
        })
    }

    /**
     * A null map gives 0 rows, so onBindViewHolder never runs with replies unset.
     */
    override fun getItemCount(): Int = replies?.size ?: 0

    interface QuickReplyListener {
        fun onQuickReplySelected(text: String, apiKey: String)
    }

}
