package stubs.backend

import java.util.function.Consumer
import java.util.regex.Pattern

// Test code alone: makes the backend stand-in cut requests off unanswered, as a dropped connection
// does. Shared through the JVM's system properties like the subscription setter (Subscriptions.kt).

private const val KEY = "stubs.backend.dropped"

fun Backend.shareDropSetter() {
    System.getProperties()[KEY] = Consumer<String?> { regex -> dropped = regex?.let(Pattern::compile) }
}

/** In a test: requests to the paths matching [regex] (without the "apiN/" prefix, e.g. "chats") get no answer; null ends that. */
@Suppress("UNCHECKED_CAST")
fun dropRequests(regex: String?) = (System.getProperties()[KEY] as Consumer<String?>).accept(regex)
