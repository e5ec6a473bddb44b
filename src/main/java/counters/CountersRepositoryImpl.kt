/*
 * Fetches counters from the API and caches them in user preferences as a JSON array under the
 * "countrers" key, then reads or replaces single counters by type from that cache. Both fetch
 * methods follow the same steps: convert the body with CounterConverter, write the cache, then
 * call ImageLoaders.pause(10) and BoostStatus.refresh(). Every getter and setter parses the whole
 * stored array on each call and never touches the network.
 */
package counters

import androidx.core.content.edit
import app.converters.CounterConverter
import app.counter.CounterEntity
import app.event.ImageLoaders
import api.getUserPrefs
import com.google.gson.Gson
import de.tallator.bibflirt.network.MyRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class CountersRepositoryImpl : CountersRepository {

    /**
     * Cold flow that runs on IO once per collection. A null body completes it without emitting
     * anything, and a non-success response throws to the collector with the error body as the
     * message.
     */
    fun fetchAndGetCounters(): Flow<List<CounterEntity>> = flow {
        val response = MyRetrofit.getApi().getCounters()

        if (response.raw().isSuccessful) {
            val countersRaw = response.body() ?: return@flow
            val userPrefs = getUserPrefs()
            val counterEntities = countersRaw.map(CounterConverter::toCounterEntity)
            emit(counterEntities)
            val jsonEncodedCounter = Gson().toJson(counterEntities)
            userPrefs.edit {
                putString("countrers", jsonEncodedCounter)
            }
            ImageLoaders.pause(10)
            BoostStatus.refresh()
        } else {
            throw Exception("${response.errorBody()}")
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Same steps as fetchAndGetCounters but with no emission. It returns null when the body is
     * null. Any exception, including the one thrown for a non-success response, is caught here and
     * does not reach the caller.
     */
    override suspend fun fetchCounters(): Unit? = withContext(Dispatchers.IO) {
        try {
            val response = MyRetrofit.getApi().getCounters()

            if (response.raw().isSuccessful) {
                val countersRaw = response.body() ?: return@withContext null
                val userPrefs = getUserPrefs()
                val counterEntities = countersRaw.map(CounterConverter::toCounterEntity)
                val jsonEncodedCounter = Gson().toJson(counterEntities)
                userPrefs.edit {
                    putString("countrers", jsonEncodedCounter)
                }
                ImageLoaders.pause(10)
                // Unlike the flow version, BoostStatus.refresh runs on the Main dispatcher here.
                withContext(Dispatchers.Main) {
                    BoostStatus.refresh()
                }
            } else {
                throw Exception("${response.errorBody()}")
            }
        } catch (e: Exception) {
            // Failures are ignored; the cached counters stay as they are.
        }
    }

    /**
     * With no cache it returns a zeroed area_reveal default. If the cache exists but has no
     * area_reveal entry, first throws NoSuchElementException.
     */
    override fun getAreaRevealCounter(): CounterEntity {
        val jsonEncodedCounters = getUserPrefs().getString("countrers", null)
        return if (jsonEncodedCounters != null) {
            Gson().fromJson<Array<CounterEntity>>(
                    jsonEncodedCounters, Array<CounterEntity>::class.java
            ).first { it.type == "area_reveal" }
        } else {
            CounterEntity("area_reveal", 0, 0, null, 0L, false)
        }
    }

    /**
     * Same lookup as getAreaRevealCounter for direct_message, and it throws the same way when the
     * cached array lacks that type.
     */
    fun getDirectMessageCounter(): CounterEntity {
        val jsonEncodedCounters = getUserPrefs().getString("countrers", null)
        return if (jsonEncodedCounters != null) {
            Gson().fromJson<Array<CounterEntity>>(
                    jsonEncodedCounters, Array<CounterEntity>::class.java
            ).first { it.type == "direct_message" }
        } else {
            CounterEntity("direct_message", 0, 0, null, 0L, false)
        }
    }

    /**
     * Same lookup for wink, with the same throw when no wink entry is cached.
     */
    fun getWinkCounter(): CounterEntity {
        val jsonEncodedCounters = getUserPrefs().getString("countrers", null)
        return if (jsonEncodedCounters != null) {
            Gson().fromJson<Array<CounterEntity>>(
                    jsonEncodedCounters, Array<CounterEntity>::class.java
            ).first { it.type == "wink" }
        } else {
            CounterEntity("wink", 0, 0, null, 0L, false)
        }
    }

    /**
     * Replaces every cached entry of type area_reveal and keeps the order, so [wink, area_reveal]
     * becomes [wink, counter]. Without a cache nothing is stored, and if no entry matches, the
     * counter is not added.
     */
    fun setAreaRevealCounter(counter: CounterEntity) {
        val userPrefs = getUserPrefs()
        val jsonEncodedCounters = userPrefs.getString("countrers", null)
        if (jsonEncodedCounters != null) {
            val counters = Gson().fromJson<Array<CounterEntity>>(
                    jsonEncodedCounters, Array<CounterEntity>::class.java
            )
            val filteredCounters = counters.map { if (it.type == "area_reveal") counter else it }
            userPrefs.edit {
                putString("countrers", Gson().toJson(filteredCounters))
            }
        }
    }

    /**
     * Same replacement for direct_message entries. It does nothing when the cache is absent or
     * holds no such entry.
     */
    fun setDirectMessageCounter(counter: CounterEntity) {
        val userPrefs = getUserPrefs()
        val jsonEncodedCounters = userPrefs.getString("countrers", null)
        if (jsonEncodedCounters != null) {
            val counters = Gson().fromJson<Array<CounterEntity>>(
                    jsonEncodedCounters, Array<CounterEntity>::class.java
            )
            val filteredCounters = counters.map { if (it.type == "direct_message") counter else it }
            userPrefs.edit {
                putString("countrers", Gson().toJson(filteredCounters))
            }
        }
    }

    /**
     * Same replacement for wink entries, with the same no-op cases.
     */
    fun setWinkCounter(counter: CounterEntity) {
        val userPrefs = getUserPrefs()
        val jsonEncodedCounters = userPrefs.getString("countrers", null)
        if (jsonEncodedCounters != null) {
            val counters = Gson().fromJson<Array<CounterEntity>>(
                    jsonEncodedCounters, Array<CounterEntity>::class.java
            )
            val filteredCounters = counters.map { if (it.type == "wink") counter else it }
            userPrefs.edit {
                putString("countrers", Gson().toJson(filteredCounters))
            }
        }
    }

}
