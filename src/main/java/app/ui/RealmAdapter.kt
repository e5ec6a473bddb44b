package app.ui

import androidx.recyclerview.widget.RecyclerView
import io.realm.j0_2
import io.realm.v0_2

/**
 * Typed Realm adapter that adds nothing to BaseRealmAdapter.
 */
abstract class RealmAdapter<T : v0_2, VH : RecyclerView.ViewHolder>(realm: j0_2) : BaseRealmAdapter<T, VH>(realm)
