package stubs.backend

import java.util.function.BiConsumer

// Test code alone: sets an account's subscription end in the backend stand-in (e.g. one that lapsed
// yesterday). The backend runs in the tests' JVM outside Robolectric's sandbox, so StandIns shares
// the setter through the JVM's system properties, which both class loaders see.

private const val KEY = "stubs.backend.subscribedUntil"

fun Backend.shareSubscriptionSetter() {
    System.getProperties()[KEY] = BiConsumer<Int, Long> { id, until -> synchronized(store) { store.users[id]!!.subscribedUntil = until } }
}

/** In a test: [user]'s subscription runs (or ran) until [until], in epoch seconds. */
@Suppress("UNCHECKED_CAST")
fun setSubscribedUntil(user: Int, until: Long) = (System.getProperties()[KEY] as BiConsumer<Int, Long>).accept(user, until)
