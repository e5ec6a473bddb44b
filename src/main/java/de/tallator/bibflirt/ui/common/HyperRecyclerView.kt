/*
 * A recycler view that switches between its content and an empty-state view based on the adapter's
 * item count. When a new adapter is set, the single scrollObserver is moved from the old adapter
 * to the new one, and the empty state is evaluated at once. The two state setters rewrite the
 * empty-state title, text and animated icon. Callers must assign the empty views before using
 * these methods.
 */
package de.tallator.bibflirt.ui.common

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.tallator.bibflirt.R
import app.ui.hyper.HyperBaseAdapter
import app.ui.hyper.HyperDataObserver
import logging.AppLog

class HyperRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs, R.attr.recyclerViewStyle) {
    var emptyIconView: ImageView? = null
    var emptyTextView: TextView? = null
    var emptyTitleView: TextView? = null
    var contentView: View? = null
    private val scrollObserver: HyperDataObserver
    var emptyView: View? = null
    /** A button of the empty state (the own-notes screen sets none). */
    var emptyButton: View? = null


    init {
        scrollObserver = HyperDataObserver(this)
    }

    /**
     * Does nothing until both emptyView and an adapter are present. Besides the content and the
     * empty view, it also switches the visibility of the parent, which must be a View.
     */
    fun updateEmptyView() {
        val adapter = adapter

        if (emptyView != null && adapter != null) {
            val itemCount = adapter.itemCount
            val empty: Boolean
            if (adapter is HyperBaseAdapter<*, *>) {
                empty = if (itemCount == 0) {
                    true
                } else if (itemCount <= 3) {
                    val type = (adapter as HyperBaseAdapter<*, *>).getItemViewType(itemCount - 1)
                    type != 3 && type != 2
                } else {
                    itemCount <= if ((adapter as HyperBaseAdapter<*, *>).hasHeader()) 1 else 0
                }
            } else {
                empty = itemCount == 0
            }

            if (empty) {
                AppLog.tree.debug("emptyviewvisible")
                contentView?.visibility = View.INVISIBLE
                // The !! cannot fail here because of the null check at the start of the method.
                emptyView!!.visibility = View.VISIBLE
                (parent as View).visibility = View.INVISIBLE
            } else {
                contentView?.visibility = View.VISIBLE
                emptyView!!.visibility = View.INVISIBLE
                (parent as View).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requires emptyIconView, emptyTitleView and emptyTextView to be set, and the icon drawable to
     * be an AnimationDrawable; otherwise it throws NullPointerException or ClassCastException.
     */
    fun setLoadingState(b: Boolean) {
        val frameAnimation = emptyIconView!!.drawable as AnimationDrawable
        if (b) {
            emptyTitleView!!.visibility = View.GONE
            emptyIconView!!.visibility = View.VISIBLE
            emptyIconView!!.clearAnimation()
            // Clearing isOneShot makes the frame animation loop until it is stopped with false.
            frameAnimation.isOneShot = false
            frameAnimation.start()
            emptyTextView!!.setText(R.string.stream_empty_state_text_loading)
        } else {
            emptyIconView!!.visibility = View.GONE
            frameAnimation.stop()
            emptyIconView!!.clearAnimation()

            emptyTitleView!!.setText(R.string.stream_empty_state_title)
            emptyTitleView!!.visibility = View.VISIBLE
            emptyTextView!!.setText(R.string.stream_empty_state_text)
        }
    }

    /**
     * Has the same preconditions as setLoadingState, but changes only the title text and the icon.
     * It never touches the text view or the title's visibility.
     */
    fun setMyFlirtsState(b: Boolean) {
        val frameAnimation = emptyIconView!!.drawable as AnimationDrawable
        if (b) {
            emptyTitleView!!.setText(R.string.stream_empty_state_myflirts_loadtitle)
            emptyIconView!!.visibility = View.VISIBLE
            emptyIconView!!.clearAnimation()
            frameAnimation.isOneShot = false
            frameAnimation.start()
        } else {
            emptyIconView!!.visibility = View.GONE
            frameAnimation.stop()
            emptyIconView!!.clearAnimation()

            emptyTitleView!!.setText(R.string.stream_empty_state_my_flirts_title)
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        val oldAdapter = getAdapter()
        // Unregistering first prevents the old adapter from keeping a reference to scrollObserver
        // and notifying it after the switch.
        if (oldAdapter != null) oldAdapter.unregisterAdapterDataObserver(scrollObserver)

        super.setAdapter(adapter)

        adapter?.registerAdapterDataObserver(scrollObserver)

        // Evaluated right away, so an empty adapter shows the empty state without waiting for a
        // data change.
        updateEmptyView()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
