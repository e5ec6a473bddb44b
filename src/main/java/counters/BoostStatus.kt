package counters

import androidx.core.content.edit
import api.Subscription
import app.counter.CounterEntity
import com.google.gson.Gson

/**
 * What the user may still do without paying (written from its callers): a Boost subscription
 * allows everything; otherwise the backend's counters (cached by CountersRepositoryImpl in the
 * user prefs under "countrers": direct_message, wink, area_reveal, each value of limit, or
 * unlimited) decide. Users with old subscription benefits (ModelProfile
 * hasOldSubscriptionBenefitsAvailable) send and wink like Boost users. Without cached counters
 * the backend decides (the action is tried). Uses made here are counted into the cache until the
 * next fetch replaces it.
 */
object BoostStatus {
    private const val KEY = "countrers"
    private const val MESSAGES = "direct_message"
    private const val WINKS = "wink"
    private const val AREA_REVEALS = "area_reveal"

    private val gson = Gson()
    private var cache: List<CounterEntity>? = null

    /** How much of one counter is left. */
    class Allowance(@JvmField val unlimited: Boolean, @JvmField val remaining: Int)

    private fun counters(): List<CounterEntity>? {
        cache?.let { return it }
        val json = Subscription.forUser.getString(KEY, null) ?: return null
        return gson.fromJson(json, Array<CounterEntity>::class.java).toList().also { cache = it }
    }

    private fun counter(type: String): CounterEntity? = counters()?.firstOrNull { it.type == type }

    private fun left(type: String): Boolean {
        val c = counter(type) ?: return true
        return c.isUnlimited || c.limit - c.value > 0
    }

    private fun store(type: String, change: (CounterEntity) -> CounterEntity) {
        val all = counters() ?: return
        val updated = all.map { if (it.type == type) change(it) else it }
        cache = updated
        Subscription.forUser.edit { putString(KEY, gson.toJson(updated)) }
    }

    private fun use(type: String) = store(type) { it.copy(value = it.value + 1) }

    private fun exhaust(type: String) = store(type) { it.copy(value = maxOf(it.value, it.limit)) }

    private fun allowance(type: String): Allowance {
        val c = counter(type) ?: return Allowance(false, 0)
        return Allowance(c.isUnlimited, maxOf(0, c.limit - c.value))
    }

    private fun empty(type: String) = CounterEntity(type, 0, 0, null, 0L, false)

    /** Drops the in-memory counters; the next question reads the cache again. */
    @JvmStatic fun refresh() {
        cache = null
    }

    @JvmStatic fun reset() = refresh()

    /** Whether a Boost is active (subscription) or area reveals are left. */
    @JvmStatic fun isActive(): Boolean = Subscription.isSubscribed() || (counter(AREA_REVEALS)?.let { left(AREA_REVEALS) } ?: false)

    @JvmStatic fun isBoosted(): Boolean = isActive()

    /** Whether a message may be sent without the paywall. */
    @JvmStatic fun isActive(hasOldBenefits: Boolean): Boolean = canMessage(hasOldBenefits)
    @JvmStatic fun evaluate(hasOldBenefits: Boolean): Boolean = canMessage(hasOldBenefits)
    @JvmStatic fun check(hasOldBenefits: Boolean): Boolean = canMessage(hasOldBenefits)
    @JvmStatic fun hasAnyBoost(hasOldBenefits: Boolean): Boolean = canMessage(hasOldBenefits)

    private fun canMessage(hasOldBenefits: Boolean) = Subscription.isSubscribed() || hasOldBenefits || left(MESSAGES)

    /** Whether a wink may be sent without the paywall. */
    @JvmStatic fun isBoostAvailable(hasOldBenefits: Boolean): Boolean = Subscription.isSubscribed() || hasOldBenefits || left(WINKS)
    @JvmStatic fun isAvailable(hasOldBenefits: Boolean): Boolean = isBoostAvailable(hasOldBenefits)

    /** Re-reads the counters; true while old subscription benefits still cover messages. */
    @JvmStatic fun update(hasOldBenefits: Boolean): Boolean {
        refresh()
        return hasOldBenefits && left(MESSAGES)
    }

    /** Counts one sent message. */
    @JvmStatic fun consume() = use(MESSAGES)
    @JvmStatic fun recordSentMessage() = use(MESSAGES)
    @JvmStatic fun registerUse() = use(MESSAGES)

    /** The backend reported the message limit reached. */
    @JvmStatic fun onLimitReached() = exhaust(MESSAGES)
    @JvmStatic fun registerLimit() = exhaust(MESSAGES)

    /** The backend reported the wink limit reached. */
    @JvmStatic fun onCountersLimitReached() = exhaust(WINKS)

    /** Counts one area reveal. */
    @JvmStatic fun onRevealSuccess() = use(AREA_REVEALS)

    /** Notes that the user saw the old subscription benefits run out. */
    @JvmStatic fun markOldBenefitsSeen() = Subscription.forUser.edit { putBoolean("old_benefits_seen", true) }

    /** The message counter (all users). */
    @JvmStatic fun forAll(): CounterEntity = counter(MESSAGES) ?: empty(MESSAGES)

    /** The area reveal counter (per user). */
    @JvmStatic fun forUser(): CounterEntity = counter(AREA_REVEALS) ?: empty(AREA_REVEALS)

    @JvmStatic fun messages(): Allowance = allowance(MESSAGES)
    @JvmStatic fun winks(): Allowance = allowance(WINKS)
    @JvmStatic fun areaReveals(): Allowance = allowance(AREA_REVEALS)
}
