/*
 * Logs an analytics event when the given list holds a counter of the configured type. The
 * counter's type picks the event name and parameter key, and the subscription state picks the
 * boost label. The remaining allowance, limit minus value, is sent as that parameter's value,
 * along with the service's profile.
 */
package app.firebase

import app.analytics2.Analytics
import api.Subscription
import app.counter.CounterEntity
import de.tallator.bibflirt.firebase.MyFirebaseMessagingService
import timber.log.Timber

class ResetCountersCoroutine(
    private val counterType: String,
    private val service: MyFirebaseMessagingService
) {
    /**
     * Only the first entity whose type matches counterType is used; if none matches, nothing is
     * logged.
     */
    suspend fun resetCounters(counter: List<CounterEntity>) {
        val counterEntity = counter.firstOrNull { it.type == counterType }
        Timber.d("counter")

        counterEntity?.let {
            with(it) {
                Timber.d("counterEntity")
                // Unrecognised types keep this fallback as both the parameter key and the event
                // name.
                var param = "unknown-counter-reset-notification"
                var eventName = "unknown-counter-reset-notification"
                when (type) {
                    "direct_message" -> {
                        param = "daily_messages"
                        eventName = "new_daily_messages_received_notification"
                    }
                    "wink" -> {
                        param = "daily_winks"
                        eventName =
                            "wink_counter_reset_received_notification"
                    }
                    "area_reveal" -> {
                        param = "area_reveals"
                        eventName =
                            "new_area_reveals_received_notification"
                    }
                }
                val boostType = if (Subscription.isSubscribed())
                    "boost"
                else
                    "freemium"

                Timber.d(
                        "param: $param, eventName: Event(name=$eventName), boostType: " +
                                "$boostType, counterEntity ${(limit - value)}"
                )

                // For example, limit 10 and value 3 send the parameter with value 7.
                Analytics.logProfileEvent(
                    service, eventName,
                    service.profile,
                    param to (limit - value),
                    "boost_type" to boostType
                )
            }
        }
    }
}
