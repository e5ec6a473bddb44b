package visitors

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.async.ExceptionHandlers
import app.core.ToastFactory
import app.event.NewProfileVisitorsEvent
import app.event.SubscriptionEvent
import logging.AppLog
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.network.MyRetrofit
import api.Subscription
import io.realm.Realm
import io.realm.kotlin.where
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.time.Duration
import java.time.Instant
import java.util.ConcurrentModificationException

/**
 * Registers with EventBus on creation and unregisters in onCleared. realm and config must be set
 * before loadVisitors, postBadgeCounts or markVisitorsSeen run.
 */
class VisitorsViewModel : ViewModel() {

	lateinit var realm: Realm
	var revealed = false
	var userId: Int = 0
	lateinit var config: ModelConfig

	init {
		EventBus.getDefault().register(this)
	}

	public override fun onCleared() {
		EventBus.getDefault().unregister(this)
	}

	private val _visitors = MutableStateFlow<MutableList<ModelRealmVisitor>>(ArrayList())
	val visitorsFlow = _visitors.asStateFlow()

	val refreshChannel = Channel<Boolean>()
	val refreshFlow = refreshChannel.receiveAsFlow()

	val selectedVisitor = MutableStateFlow<ModelRealmVisitor?>(null)
	val selectedVisitorFlow = selectedVisitor.asStateFlow()

	val messageFlow = Channel<String>().receiveAsFlow()

	val revealChannel = Channel<Int>()
	val revealRequests = revealChannel.receiveAsFlow()

	/** Screens to open for a result (request 732) that unlock a visitor; an OK result reveals userId. */
	val revealScreenChannel = Channel<Class<out Activity>>()
	val revealFlow = revealScreenChannel.receiveAsFlow()

	/** Pull to refresh: reloads the cached and the server's visitors. */
	fun refresh() = loadVisitors()

	fun loadVisitors() {
		viewModelScope.launch(ExceptionHandlers.ignoringHandler) { loadCachedVisitors() }
		viewModelScope.launch(ExceptionHandlers.ignoringHandler) { requestVisitors() }
	}

	private suspend fun loadCachedVisitors() {
		AppLog.info("loadCachedVisitors")
		val result = realm.where<ModelRealmVisitor>()
			.sort("visit_timestamp")
			.findAll()
		AppLog.info("loadCachedVisitors addAll ${result.size}")
		// Unmanaged copies, so the list holds no live Realm objects.
		_visitors.value = realm.copyFromRealm(result)
		refreshChannel.send(true)
	}

	// Fetches the visitors in a separate coroutine and stores them in the database
	private suspend fun requestVisitors() = viewModelScope.launch(ExceptionHandlers.ignoringHandler) {

		AppLog.info("requestVisitors")

		val result =
			MyRetrofit.api.getProfileVisits()

		var new = 0

		if (result.size > 0) {
			val size = result.size
			for ((index, currentVisitor) in result.withIndex()) {
				//check async modification
				if (result.size != size)
					throw ConcurrentModificationException()
				//identification is done by user id and timestamp
				val oldVisitor = realm.where<ModelRealmVisitor>()
					.equalTo("user_id", currentVisitor.user_id)
					.findFirst()
				//check if old visitor exists and the timestamp did not change
				if (oldVisitor == null || oldVisitor.visit_timestamp != currentVisitor.visit_timestamp)
				//if the user visited me a second time but the old visitor was not seen
				// yet, also do new=true again
				{
					currentVisitor.isNew = true
					new++
				} else {
					// A visitor with the same user id and timestamp keeps its stored unseen flag.
					currentVisitor.isNew = oldVisitor.isNew
				}
			}

			//put to database
			realm.executeTransaction { r -> result.forEach { r.copyToRealmOrUpdate(it) } }
			// Counts are taken after result is written, so they include the fetched visitors.
			postBadgeCounts()
			//update adapter
			if (new > 0) {
				//todo clean up old visitors?
				val newList = realm.where<ModelRealmVisitor>()
					.sort("visit_timestamp")
					.findAll()
				AppLog.info("requestVisitors addAll ${newList.size}")
				// The list is only replaced when at least one visitor is new or has a changed
				// timestamp; otherwise the cached copy stays.
				_visitors.value = realm.copyFromRealm(newList)
			}
		}

		// Sent even when the fetch returned nothing, so observers always get a refresh signal.
		refreshChannel.send(true)
	}


	fun openProfileActivity(visitor: ModelRealmVisitor) {
		//TODO open a profile activity with scroll and header effects etc ...
		viewModelScope.launch { revealChannel.send(visitor.user_id) }
	}

	suspend fun makeRevealedRequest(visitor: ModelRealmVisitor?) {

		// Sends 1 only for the first unlock; null once already revealed.
		val revealInt = if (revealed) null else 1
		val result = MyRetrofit.api.revealProfileVisit(userId, revealInt)

		if (result.success) {
			if (!revealed) {
				//first time unlocking profile
				val edit = Subscription.forAll.edit()
				edit.putBoolean("_visitor_revealed", true)
				edit.apply()
				// Uses the given visitor when present, otherwise looks the row up by userId.
				visitor?.let {
					realm.executeTransaction { _: Realm -> visitor.revealed = true }
					selectedVisitor.value = visitor
				}
					?: run {

						val newVisitor = realm.where<ModelRealmVisitor>()
							.equalTo("user_id", userId)
							.findFirst()
						newVisitor?.let {
							realm.executeTransaction { _: Realm -> it.revealed = true }
							selectedVisitor.value = it
						} ?: run { AppLog.error("visitor with id $userId is null") }
					}
			}
		} else {
			ToastFactory.makeToast(0, result.reason).show()
			realm.executeTransaction {
				// On failure revealed keeps its value and the stored row for userId is set to
				// match it.
				revealed = if (revealed) {
					val fixedVisitor = realm.where<ModelRealmVisitor>()
						.equalTo("user_id", userId)
						.findFirst()
					fixedVisitor?.revealed = true
					true
				} else {
					val fixedVisitor = realm.where<ModelRealmVisitor>()
						.equalTo("user_id", userId)
						.findFirst()
					fixedVisitor?.revealed = false
					false
				}
			}
		}
	}

	fun markVisitorsSeen() {
		val visitors = realm.where<ModelRealmVisitor>()
			.equalTo("isNew", true)
			.findAll()
		// Skips the transaction and the badge event when nothing is unseen.
		if (visitors.size > 0) {
			realm.executeTransaction {
				//update database
				visitors.forEach { it.isNew = false }
			}
			postBadgeCounts()
		}
	}

	fun postBadgeCounts() {
		// visit_timestamp is in epoch seconds; with 7 days the cutoff is now minus 604800 seconds.
		val days = config.visitor_badge_days.toLong()
		val time = Instant.now()
			.minus(Duration.ofDays(days))
			.epochSecond
		//number of new visitors
		val new = realm.where<ModelRealmVisitor>()
			.equalTo("isNew", true)
			.greaterThanOrEqualTo("visit_timestamp", time)
			.count()
		//number of locked visitors
		val locked = realm.where<ModelRealmVisitor>()
			.equalTo("revealed", false)
			.greaterThanOrEqualTo("visit_timestamp", time)
			.count()
		val event = NewProfileVisitorsEvent(new, locked)
		EventBus.getDefault().post(event)
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onSubscriptionEvent(event: SubscriptionEvent) {
		// revealed follows the current subscription state.
		revealed = event.subscribed
	}

}
