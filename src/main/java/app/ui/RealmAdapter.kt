/*
 * Adds nothing to BaseRealmAdapter; subclasses still implement hasHeader, hasFooter and the view
 * holder methods.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmModel

abstract class RealmAdapter<T : RealmModel, VH : RecyclerView.ViewHolder>(realm: Realm) : BaseRealmAdapter<T, VH>(realm)
