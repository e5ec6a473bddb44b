package counters

import app.counter.CounterEntity

/**
 * The usage counters of the signed-in user (`GET /api2/users/current/counters`), cached in the
 * user preferences.
 */
interface CountersRepository {
    /** Loads the counters and caches them; failures keep the cached ones. */
    suspend fun fetchCounters(): Unit?

    fun getAreaRevealCounter(): CounterEntity
}
