package app.converters

import app.counter.CounterEntity
import de.tallator.bibflirt.counters.models.CounterRawEntity

/** Turns a counter as the backend sends it into the app's counter, filling absent fields. */
object CounterConverter {
    fun toCounterEntity(raw: CounterRawEntity) = CounterEntity(
        type = raw.type.orEmpty(),
        value = raw.value ?: 0,
        limit = raw.limit ?: 0,
        resetTime = raw.resetTime,
        resetInterval = raw.resetInterval ?: 0L,
        isUnlimited = raw.isUnlimited ?: false
    )
}
