/*
 * Keeps a Realm cache of profile visitors in step with the server and gives it to the UI as a list
 * sorted by latest visit first. loadVisitors publishes the cached rows at once, then fetches the
 * remote list, marks entries new when their visit timestamp changed, writes them back and
 * republishes only if something new arrived. makeRevealedRequest asks the server to reveal a
 * visitor and, on success, stores the reveal flag and pushes the visitor to a LiveData that the
 * fragment observes to open the profile. Badge counts for recent new and unrevealed visits are
 * posted on the EventBus after changes. The realm, config and context fields must be set before
 * any query runs.
 */
package app.visitors

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import delegates.ContextHolder
import events.BadgeCountsEvent
import events.SubscriptionEvent
import io.realm.Realm
import io.realm.Sort
import java.time.Duration
import java.time.Instant
import java.util.ConcurrentModificationException
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pusher.AppConfig
import timber.log.Timber
import toast.ToastHelper

class VisitorsViewModel : ViewModel() {
    /**
     * Holds detached copies made with copyFromRealm, so observers can read them apart from the
     * Realm instance.
     */
    private val visitorsLiveData by lazy { MutableLiveData<List<ModelRealmVisitor>>() }
    private val visitorLiveData by lazy { MutableLiveData<ModelRealmVisitor>() }
    val newVisitorLiveData by lazy { MutableLiveData<List<ModelRealmVisitor>>() }

    val visitors
        get() = visitorsLiveData

    init {
        // Registered for the view model's whole lifetime so onSubscriptionEvent receives events;
        // onCleared unregisters it.
        EventBus.getDefault().register(this)
    }

    var context: Context? by ContextHolder()

    lateinit var config: ModelConfig
    lateinit var realm: Realm
    /**
     * While false, the reveal request sends 1 as its second argument and a success stores the
     * preference; onSubscriptionEvent overwrites it.
     */
    var revealed = false
    /**
     * Sent as the visitor id in makeRevealedRequest and used there to find the cached row when no
     * model is passed; it starts at 0.
     */
    var userId = 0

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }

    fun getRevealedVisitorLiveData(): MutableLiveData<ModelRealmVisitor> {
        return visitorLiveData
    }

    private suspend fun fetchVisitors() {
        val visitors = MyRetrofit.api().getProfileVisits()

        if (visitors.size > 0) {
            var newVisitorCount = 0

            val size = visitors.size
            visitors.forEach {
                if (visitors.size != size) {
                    throw ConcurrentModificationException()
                }

                // Matches the cached row by user_id. A missing row or a changed visit_timestamp
                // counts as a new visit, for example cached 1000 against fetched 1200. Equal
                // timestamps keep the cached isNew, so a visitor already seen stays seen.
                val visitor =
                    realm.where(ModelRealmVisitor::class.java).equalTo("user_id", it.user_id)
                        .findFirst()

                if (visitor == null || visitor.visit_timestamp != it.visit_timestamp) {
                    it.isNew = true
                    newVisitorCount++
                } else {
                    it.isNew = visitor.isNew
                }
            }

            // Writes the whole fetched list, with the isNew values set above, in a single
            // transaction.
            realm.executeTransaction {
                realm.insertOrUpdate(visitors)
            }

            updateBadgeCounts()

            // With no new visits the list already published stays as it is, so observers get no
            // repeated update.
            if (newVisitorCount > 0) {
                visitorsLiveData.value = realm.copyFromRealm(
                    realm.where(ModelRealmVisitor::class.java)
                        .sort("visit_timestamp", Sort.DESCENDING).findAll()
                )
            }
        }
    }

    fun loadVisitors() {
        // Publishes the cached list synchronously first, so the grid fills before the network call
        // returns.
        visitorsLiveData.value =
                realm.copyFromRealm(
                    realm.where(ModelRealmVisitor::class.java).sort(
                        "visit_timestamp",
                        Sort.DESCENDING
                    ).findAll()
                )

        viewModelScope.launch(k9.c_2.b) {
            fetchVisitors()
        }
    }

    suspend fun makeRevealedRequest(model: ModelRealmVisitor?) {
        // Sends null when revealed is already true and 1 otherwise.
        val result = MyRetrofit.api().revealProfileVisit(userId, if (revealed) null else 1)

        if (result.success) {
            // A success while revealed is already true changes nothing locally.
            if (!revealed) {
                val appConfigEditor = AppConfig.preferences().edit()
                appConfigEditor.putBoolean("_visitor_revealed", true)
                appConfigEditor.apply()

                // The passed model is changed inside a transaction; unlike the userId lookup
                // below, its isNew flag is left as it is.
                if (model != null) {
                    realm.executeTransaction {
                        model.revealed = true
                    }

                    visitorLiveData.value = model
                } else {
                    val modelRealmLiked = realm.where(ModelRealmVisitor::class.java)
                        .equalTo("user_id", userId)
                        .findFirst()

                    if (modelRealmLiked != null) {
                        realm.executeTransaction {
                            modelRealmLiked.isNew = false
                            modelRealmLiked.revealed = true
                        }

                        visitorLiveData.value = modelRealmLiked
                    } else {
                        Timber.w("visitor with id " + userId + " is null")
                    }
                }
            }
        } else {
            // On failure the server's reason is shown as a short toast.
            ToastHelper.make(result.reason, Toast.LENGTH_SHORT).show()

            realm.executeTransaction {
                revealed = true
            }
        }
    }

    fun openProfile(visitor: ModelRealmVisitor) {
        val intent = OtherProfileActivity.createIntent(
            context!!,
            visitor.user_id,
            "Setting",
            "visit"
        )
        context!!.startActivity(intent)
    }

    /**
     * Clears isNew on every cached row in one transaction and posts fresh badge counts only when
     * at least one row was changed.
     */
    fun markNewVisitorsSeen() {
        val visitors = realm.where(ModelRealmVisitor::class.java)
            .equalTo("isNew", true)
            .findAll()

        if (visitors.size > 0) {
            realm.executeTransaction {
                visitors.forEach { visitor -> visitor.isNew = false }
            }

            updateBadgeCounts()
        }
    }

    /**
     * Deletes every row with the visitor's user_id; the visitors LiveData is not republished here.
     */
    fun removeVisitor(visitor: ModelRealmVisitor) {
        realm.executeTransaction {
            realm.where(ModelRealmVisitor::class.java)
                .equalTo("user_id", visitor.user_id)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    /**
     * Counts only visits newer than visitor_badge_days ago. With 7 days and now at epoch second
     * 1,000,000, the cutoff is 395,200, and a visit at exactly 395,200 is left out because
     * greaterThan is strict. The first count covers new visits and the second covers unrevealed
     * ones.
     */
    fun updateBadgeCounts() {
        val now = Instant.now()
        val epochSeconds =
            now.minus(Duration.ofDays(config.visitor_badge_days.toLong())).epochSecond

        EventBus.getDefault().post(
            BadgeCountsEvent(
                realm.where(ModelRealmVisitor::class.java)
                    .equalTo("isNew", true)
                    .greaterThan("visit_timestamp", epochSeconds)
                    .count(),
                realm.where(ModelRealmVisitor::class.java)
                    .equalTo("revealed", false)
                    .greaterThan("visit_timestamp", epochSeconds)
                    .count()
            )
        )
    }

    /**
     * Runs on the main thread and replaces revealed with the event's value without touching Realm.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(event: SubscriptionEvent) {
        revealed = event.revealed
    }
}
