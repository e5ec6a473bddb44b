/*
 * Realm entry of the flirt list, keyed by uri; its type selects whether dejavu or note is filled,
 * and the deserializer copies gender and age from that payload.
 */
package de.tallator.bibflirt.models.hyperlocal

import de.tallator.bibflirt.models.Sex
import io.realm.RealmModel
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.time.Instant

open class ModelMyFlirtsItem(
    @PrimaryKey
    var uri: String = "",
    var sort_index: Long = 0,
    var timestamp: Long = 0,
    var type: String? = null,
    var location: ModelHyperLocation? = null,
    var dejavu: ModelHyperDejavu? = null,
    var note: ModelMyFlirtsNote? = null,
    var gender: String = Sex.undefined.name,
    var for_gender: String = Sex.undefined.name,
    var age: Int = 0,
    var city: String? = null,
    @Ignore
    var removed: Boolean = false
) : RealmModel {

  // Numeric id taken from the part of the uri after the first ':'
  @delegate:Transient
  val id: Int by lazy { uri.substringAfter(':').toInt() }

  companion object {
    /**
     * Values of type; any other value makes the deserializer throw.
     */
    const val TYPE_DEJAVU = "djv"
    const val TYPE_LOVE_NOTE = "flirt"

    const val KEY_URI = "uri"
    const val KEY_SORT_INDEX = "sort_index"
  }

  /**
   * Expects timestamp in epoch milliseconds, which the deserializer produces; Transient keeps the
   * lazy holder out of Gson.
   */
  @delegate:Transient
  val instant: Instant by lazy { Instant.ofEpochMilli(timestamp) }
}
