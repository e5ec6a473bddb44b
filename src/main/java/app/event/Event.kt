package app.event

/**
 * The location state the location screen reports after asking for it: type 1 = location
 * permitted, 3 = refused. One shared instance, updated before each post.
 */
object Event {
    @JvmField
    var type: Int = 0
}
