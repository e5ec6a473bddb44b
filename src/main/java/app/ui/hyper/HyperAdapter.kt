package app.ui.hyper

import androidx.recyclerview.widget.RecyclerView
import io.realm.h0_2
import io.realm.u0_2

/**
 * Adds nothing; counting and view types come from HyperBaseAdapter.
 */
abstract class HyperAdapter<T : u0_2, VH : RecyclerView.ViewHolder>(realm: h0_2) :
    HyperBaseAdapter<T, VH>(realm)
