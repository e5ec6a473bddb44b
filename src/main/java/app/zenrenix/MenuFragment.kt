/*
 * Shows the main menu list with a profile header and a help/coupon footer, and switches the header
 * between subscription and payment states. onViewCreated wires the header, the footer and the
 * adapter. onStart binds the Chrome Custom Tabs service, refreshes the coins mode and loads the
 * profile name and pictures. EventBus registration runs from onResume to onPause, so subscription
 * changes reach the header only while the fragment is resumed. The companion keeps one service
 * connection and session shared by all instances, and HelpClickListener reads that session.
 */
package app.zenrenix

import app.base.BaseFragment
import android.content.ComponentName
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.updateLayoutParams
import app.chat.adapter.AdapterItemClickListener
import app.event.SubscriptionChangedEvent
import app.util.ApiUrls
import app.util.BlurTransformation
import app.util.ClickThrottle
import app.util.lifecycleOf
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.CellMenuFooterBinding
import de.tallator.bibflirt.databinding.CellMenuProfileHeaderBinding
import de.tallator.bibflirt.databinding.FragmentMenuBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import de.tallator.bibflirt.utils.dpToPx
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pusher.AppConfig
import timber.log.Timber

class MenuFragment: BaseFragment(R.layout.fragment_menu) {
	private val binding by FragmentViewBindingDelegate(this, FragmentMenuBinding::bind)
	/**
	 * Inflated on first access with no locking, so it must only be touched from the main thread.
	 * It is attached to the list in onViewCreated.
	 */
	private val headerBinding by lazy(LazyThreadSafetyMode.NONE) { CellMenuProfileHeaderBinding.inflate(layoutInflater, binding.list, false) }
	private val footerBinding by lazy(LazyThreadSafetyMode.NONE) { CellMenuFooterBinding.inflate(layoutInflater, binding.list, false) }

	lateinit var profile: ModelProfile
	lateinit var config: ModelConfig

	/**
	 * When true, the header's coins button group is hidden. onStart sets it from
	 * AppConfig.hasSubscription().
	 */
	var coinsMode = false
	lateinit var menuAdapter: MenuAdapter

	/**
	 * The adapter is notified only when the mode actually changes, but the header is refreshed on
	 * every call.
	 */
	fun updateCoinsMode(coins: Boolean) {
		if (coinsMode != coins) {
			coinsMode = coins
			menuAdapter.notifyDataSetChanged()
		}
		headerBinding.coinsBtnGroup.isGone = coinsMode
		if (!coinsMode) {
			// Credits replace the boost badge only when the count is above zero and
			// config.split_group.crowns is set.
			val credits = AppConfig.preferences().getInt("credits", 0)
			if (credits > 0 && config.split_group.crowns) {
				headerBinding.paymentButton.text = context!!.resources.getString(R.string.fragment_menu_credits, credits)
				headerBinding.paymentIcon.setImageResource(R.drawable.menu_coinsign)
			} else {
				headerBinding.paymentButton.setText(R.string.settings_boost_badge)
				headerBinding.paymentIcon.setImageResource(R.drawable.menu_rocket)
				// With 4 dp margins this gives 4/4/8/4 dp for start/top/end/bottom.
				headerBinding.paymentIcon.updateLayoutParams<ConstraintLayout.LayoutParams> {
					val margin = 4.dpToPx().toInt()
					marginStart = margin
					topMargin = margin
					marginEnd = margin * 2
					bottomMargin = margin
				}
			}
		}
	}

	override fun onPause() {
		super.onPause()
		// Must mirror the register in onResume; EventBus throws if the same subscriber is
		// registered twice.
		EventBus.getDefault().unregister(this)
	}

	override fun onResume() {
		super.onResume()
		EventBus.getDefault().register(this)
	}

	override fun onStart() {
		super.onStart()
		// Binding runs on each start and is undone by unbindService in onStop.
		CustomTabsClient.bindCustomTabsService(activity!!, "com.android.chrome", serviceConnection)
		// Assigning before the call means updateCoinsMode sees no change here, so the adapter is
		// not notified and only the header updates.
		coinsMode = AppConfig.hasSubscription()
		updateCoinsMode(coinsMode)
		// Throws if profile was never assigned. A profile without an id keeps the header's
		// existing name and pictures.
		if (!profile.hasId()) return
		headerBinding.nameTv.text = profile.firstname
		val path = ApiUrls.resolveUrl(profile.profilepicturepath)
		if (path != null) {
			headerBinding.profileIv.load(path)
			headerBinding.background.load(path) {
				// The same picture is reused as a blurred backdrop behind the round profile image.
				transformations(BlurTransformation(context!!, 10f, 5f))
			}
		}
	}

	override fun onStop() {
		super.onStop()
		activity!!.unbindService(serviceConnection)
	}

	/**
	 * MAIN mode delivers on the main thread, so updateCoinsMode can change views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onSubscriptionEvent(event: SubscriptionChangedEvent) {
		updateCoinsMode(event.subscribed)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.list.setOnItemClickListener(AdapterItemClickListener(this, 1))
		headerBinding.coinsBtn.setOnClickListener(ClickThrottle(200, CoinsClickListener(this)))
		binding.list.addHeaderView(headerBinding.root)
		binding.list.addFooterView(footerBinding.root)
		footerBinding.helpBtn.setOnLongClickListener(MissingDataFragment.longClickListener)
		footerBinding.helpBtn.setOnClickListener(ClickThrottle(200, HelpClickListener(this)))
		footerBinding.couponBtn.setOnClickListener(ClickThrottle(200, CouponClickListener(this)))
		// config must be assigned before the view is created, or this line throws.
		menuAdapter = MenuAdapter(activity!!, config)
		binding.list.adapter = menuAdapter
	}

	companion object {
		/**
		 * Stays null until the service connects and is replaced on every new connection.
		 */
		var boundClient: CustomTabsSession? = null

		val serviceConnection = object: CustomTabsServiceConnection() {
			override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
				// Warms up the browser before a tab is launched.
				client.warmup(0)
				boundClient = client.newSession(null)
			}

			// A disconnect leaves boundClient holding the old session.
			override fun onServiceDisconnected(name: ComponentName) {}
		}

		/**
		 * A null list does nothing, and any action other than "refresh_credits" is ignored.
		 */
		fun handleCouponActions(menu: MenuFragment, actions: List<String>?) {
			Timber.d("coupon actions start")
			actions?.forEach { action ->
				when (action) {
					"refresh_credits" -> {
						Timber.d("coupon actions refresh_credits")
						// Starts RefreshCreditsCoroutine in a coroutine launched from the
						// fragment's lifecycleOf() scope with k9.c_2.a as the context.
						menu.lifecycleOf().launch(k9.c_2.a) { RefreshCreditsCoroutine() }
					}
				}
			}
		}
	}
}
