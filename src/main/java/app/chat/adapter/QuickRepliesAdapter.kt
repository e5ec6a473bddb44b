/*
 * Shows each quick reply as one button in a RecyclerView and reports the tapped reply to a
 * listener.
 */
package app.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ButtonPairBinding
import app.util.ClickThrottle
import de.tallator.bibflirt.R

class QuickRepliesAdapter(val listener: OnReplyClickListener) :
    RecyclerView.Adapter<QuickRepliesAdapter.QuickReplyViewHolder>() {
    /**
     * Keys are reply ids and values are the full texts. A null map means no items. Assigning a new
     * map does not notify the RecyclerView, so the caller must do so.
     */
    var replies: Map<String, String>? = null
    override fun onBindViewHolder(holder: QuickReplyViewHolder, position: Int) {
        // The position indexes the map's key order, so that order must stay stable between binds.
        // The button shows the value. A click, throttled to 200 ms, passes the text and its key.
        val titles: Array<String> = replies!!.keys.toTypedArray()
        val title: String = titles[position]
        val text: String = replies!![title]!!
        holder.binding.chipsBtn.setText(text)
        holder.binding.chipsBtn.setOnClickListener(ClickThrottle(200L) {
            listener.onReplySelected(
                text, title
            )
        })
    }

    override fun getItemCount(): Int {
        return if (replies != null) replies!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickReplyViewHolder {
        val inflater = parent.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding: ButtonPairBinding = ButtonPairBinding.bind(
            inflater.inflate(R.layout.item_quick_replies, parent, false)
        )
        return QuickReplyViewHolder(binding)
    }

    interface OnReplyClickListener {
        fun onReplySelected(fullText: String, id: String)
    }

    class QuickReplyViewHolder(val binding: ButtonPairBinding) : RecyclerView.ViewHolder(
        binding.root
    )
}
