/*
 * Loads profile visitors from the API, handles taps on visitor tiles and keeps the local Realm
 * visitor store and the badge counts in step. initDefault must be called first, because it sets
 * lifecycleProvider, context and realm, which the other methods use. A tap on an unrevealed
 * visitor either reveals it at once for subscribers or sends non-subscribers to the invite screen
 * or the purchase screen. The visitor being revealed is held in pendingUserId so
 * makeRevealedRequest can still act on it after the invite activity returns. While a view is
 * attached, subscription changes arrive over EventBus and update premium.
 */
package de.tallator.bibflirt.ui.visitors

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.core.content.edit
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.FragmentEvent
import com.uber.autodispose.autoDisposable
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop
import de.tallator.bibflirt.events.SubscriptionEvent
import de.tallator.bibflirt.events.VisitorCountsEvent
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.hyperlocal.ModelRealmVisitor
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.friends.InviteFriendsVisitorActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.utils.RealmUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Days
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

class VisitorsPresenter : MvpBasePresenter<VisitorsView>(), VisitorsAdapter.OnVisitorClickListener, KoinComponent {

  /**
   * Supplies showTimesInvite and visitor_badge_days.
   */
  private val config: ModelConfig by inject()
  private lateinit var realm: Realm
  lateinit var lifecycleProvider: LifecycleProvider<FragmentEvent>
  lateinit var context: Context
  /**
   * Read from Prefs in initDefault and later replaced by onSubscriptionEvent.
   */
  var premium = false
  /**
   * user_id of the visitor whose reveal is pending; it stays 0 until a tap sets it.
   */
  var pendingUserId = 0

  fun initDefault(lifecycleProvider: LifecycleProvider<FragmentEvent>, context: Context) {
    this.lifecycleProvider = lifecycleProvider
    this.context = context
    realm = RealmUtils.getRealm()
    premium = Prefs.isSubscribed()

    // Initial setup state
    ifViewAttached { view ->
      view.setVisitorClickListener(this)
      requestVisitors()
    }
  }

  override fun attachView(view: VisitorsView) {
    super.attachView(view)
    // The presenter is registered only between attach and detach, so onSubscriptionEvent receives
    // nothing while no view is attached.
    EventBus.getDefault().register(this)
  }

  override fun detachView() {
    EventBus.getDefault().unregister(this)
    super.detachView()
  }

  /**
   * Runs when a tile is tapped, since the presenter is installed as the adapter's click listener,
   * and picks one of four outcomes based on premium and revealed.
   */
  override fun bindVisitor(visitorsVH: VisitorsAdapter.VisitorsVH, visitor: ModelRealmVisitor) {
    var showInviteDialog = false
    if (premium) {
      if (visitor.revealed) {
        // Already revealed before
        realm.executeTransaction { visitor.revealed = true }
        visitorsVH.pictureContainer2.setBackgroundResource(0)
        openProfile(visitor)
      } else {
        // Show picture and request to reveal
        visitorsVH.picture2.visibility = View.VISIBLE
        // Fades the blurred overlay out over 300 ms so the picture made visible above shows
        // through.
        visitorsVH.pictureBlurred2.animate()
          .alpha(0f)
          .setDuration(300)
          .start()
        visitorsVH.pictureContainer2.setBackgroundResource(0)
        // Revealed is set locally before the server answers; makeRevealedRequest sets it back to
        // false on failure.
        realm
          .executeTransaction { visitor.revealed = true }
        pendingUserId = visitor.user_id
        makeRevealedRequest(visitor)
      }
    } else {
      if (visitor.revealed) {
        // Already revealed before
        openProfile(visitor)
      } else {
        val invitedCount =
          Prefs.getSharedPrefs().getInt("_invite_visitor_count", 0)
        // If showTimesInvite is 3, the first three taps (count 0→1, 1→2, 2→3) open the invite
        // screen and the fourth goes to purchase. Once "_visitor_revealed" is true, every tap goes
        // to purchase.
        if (invitedCount < config.showTimesInvite && !Prefs.getSharedPrefs().getBoolean("_visitor_revealed", false)) {
          Prefs.getSharedPrefs().edit { putInt("_invite_visitor_count", invitedCount + 1) }
          showInviteDialog = true
        }
        if (showInviteDialog) {
          pendingUserId = visitor.user_id
          ifViewAttached { view -> view.openActivityForResult(InviteFriendsVisitorActivity::class.java, 732) }
        } else {
          val intent = IabActivity.createIntent(context)
          intent.putExtra("pager_position", 2)
          intent.putExtra("payment_for", 4)
          context.startActivity(intent)
        }
      }
    }
  }

  fun requestVisitors() {
    ifViewAttached {
      ifViewAttached { view -> view.setVisitorClickListener(this) }
      // Results are delivered on the main thread, and the subscription is disposed at DESTROY_VIEW
      // so showVisitors does not run after the view is gone.
      MyRetrofit.api.getProfileVisitors()
        .observeOn(AndroidSchedulers.mainThread())
        .autoDisposable(RxLifecycleInterop.from(lifecycleProvider, FragmentEvent.DESTROY_VIEW))
        .subscribe({ visitors ->
          ifViewAttached { view -> view.showVisitors(visitors) }
        }, Timber::e)
    }
  }

  @SuppressLint("CheckResult")
  fun makeRevealedRequest(visitor: ModelRealmVisitor?) {
    // The request targets pendingUserId. The second argument is null for subscribers and 1
    // otherwise.
    MyRetrofit.api.revealUser(pendingUserId, if (premium) null else 1)
      .observeOn(AndroidSchedulers.mainThread())
      .autoDisposable(RxLifecycleInterop.from(lifecycleProvider, FragmentEvent.DESTROY_VIEW))
      .subscribe({ success ->
        if (success.success) {
          // On success the stored visitor is read again by id and passed to updateVisitor to
          // refresh its tile.
          ifViewAttached { view ->
            realm.where(ModelRealmVisitor::class.java)
              .equalTo("user_id", pendingUserId)
              .findFirst()
              ?.let { view.updateVisitor(it) }
          }
        } else {
          // A null reason gives an empty toast.
          val toast = success.reason ?: ""
          Timber.d("toast:%s", toast)
          Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
          // Undoes the optimistic revealed flag set in bindVisitor.
          realm
            .executeTransaction { transactionRealm ->
              transactionRealm.where(ModelRealmVisitor::class.java)
                .equalTo("user_id", pendingUserId)
                .findFirst()
                ?.revealed = false
            }
        }
      }, Timber::e)
  }

  fun openProfile(visitor: ModelRealmVisitor) {
    val intent = OtherProfileActivity.createIntent(
        context,
        visitor.user_id,
        "Setting",
        "visit"
      )
    context.startActivity(intent)
  }

  /**
   * Marks all new visitors as not isNew and posts the updated visitor counts
   */
  fun markNewVisitorsSeen() {
    // When no visitor is new, nothing is written and no counts are posted.
    val query = realm
      .where(ModelRealmVisitor::class.java)
    query.equalTo("isNew", true)
    val results = query.findAll()
    if (results.size > 0) {
      realm.executeTransaction(MarkNewVisitorsSeen(results))
      postVisitorCounts()
    }
  }

  /**
   * Sets isNew to false on every result; it must run inside executeTransaction because Realm
   * objects can only be changed there.
   */
  private class MarkNewVisitorsSeen(private val results: RealmResults<ModelRealmVisitor>) :
    Realm.Transaction {
    override fun execute(realm: Realm) {
      for (visitor in results) {
        visitor.isNew = false
      }
    }
  }

  /**
   * Posts number of new visitors and unrevealed visitors within the badge period to the EventBus
   */
  fun postVisitorCounts() {
    // With visitor_badge_days = 7, only visits in the last seven days count. visit_timestamp is
    // compared in seconds, hence millis / 1000, and the bound is strict.
    val earliest =
      DateTime.now().minus(Days.days(config.visitor_badge_days))
    val newVisitorsQuery = realm
      .where(ModelRealmVisitor::class.java)
    newVisitorsQuery.equalTo("isNew", true)
    newVisitorsQuery.greaterThan("visit_timestamp", earliest.millis / 1000)
    val newVisitors =
      newVisitorsQuery.count()
    val unrevealedVisitorsQuery = realm
      .where(ModelRealmVisitor::class.java)
    unrevealedVisitorsQuery.equalTo("revealed", false)
    unrevealedVisitorsQuery.greaterThan("visit_timestamp", earliest.millis / 1000)
    val unrevealedVisitors =
      unrevealedVisitorsQuery.count()
    EventBus.getDefault().post(
        VisitorCountsEvent(
          newVisitors,
          unrevealedVisitors
        )
      )
  }

  /**
   * Delivered on the main thread, where taps read premium.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSubscriptionEvent(event: SubscriptionEvent) {
    premium = event.premium
  }
}
