package app.list

/** A list-backed collection of items (see app.core's ItemList.indices). */
interface ItemList {
    val items: List<Any?>
}
