/*
 * Realm-backed adapter base that adds nothing to HyperBaseAdapter; subclasses supply the header
 * flag and data preparation.
 */
package app.ui.hyper

import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmModel

abstract class HyperAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(realm: Realm) :
    HyperBaseAdapter<T, VH>(realm)
