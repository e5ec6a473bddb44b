/*
 * Runs the main menu screen. It shows the host activity's profile name, age and avatar, switches
 * the boost area between a boosted state and an offer to buy, and sends taps to other screens.
 * Boost state is read from Subscription in onStart and then kept current by collecting the shared
 * MainViewModel's subscriptionState. Coupon redemption starts from the BoostCouponDialog callback:
 * a code dialog takes input, the backend redeems it, and the reply decides between an error,
 * actions, a redirect or a result dialog. A custom tabs connection is bound in onStart and unbound
 * in onStop so the FAQ can open in a prepared session.
 */
package de.tallator.bibflirt.ui.main

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import app.event.repeatWithViewLifecycle
import app.flow.launchCollect
import de.tallator.bibflirt.ui.notes.my.MyNotesActivity
import de.tallator.bibflirt.ui.payments.BoostActivity as BoostOverviewActivity
import de.tallator.bibflirt.ui.payments.IabActivity as PremiumActivity
import de.tallator.bibflirt.ui.profile.my.ProfileActivity as EditProfileActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.ui.settings.SettingsActivity
import app.core.PriceFormatter
import app.core.BaseUrlProvider
import app.core.showToast
import app.core.viewLifecycleScope
import app.core.ActivityHelper
import app.base.BaseFragment
import app.menu.BoostCouponDialog
import app.event.ImageLoaders
import app.core.AppUtils
import app.async.ExceptionHandlers
import app.async.HelpTopic
import app.analytics2.Analytics
import api.Subscription
import coil.request.ImageRequest
import de.tallator.bibflirt.R
import app.binding.FragmentMenuBinding
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.dialogs.DialogFragmentCouponCode
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class MenuFragment() : BaseFragment(R.layout.fragment_menu), BoostCouponDialog.BoostCouponListener {

	private val viewModel: MainViewModel by activityViewModels()

	/**
	 * Evaluated once when the fragment is built, so a later subscription change does not update
	 * it; it is sent as "boost_type" when a coupon code is rejected.
	 */
	@JvmField val boostType = if (Subscription.isSubscribed()) "boost" else "freemium"

	private val binding by viewBinding(FragmentMenuBinding::bind)

	/**
	 * Read from the host activity on every access, so it needs an attached activity, and the cast
	 * throws if the host is not app.base.BaseActivity.
	 */
	@get:JvmName("profileValue")
	private val profile: ModelProfile get() = (requireActivity() as app.base.BaseActivity).profile


	private var boosted = false

    /**
     * Public accessor for the private profile, used by the coupon listener through its fragment
     * reference.
     */
    fun getProfile(): ModelProfile {
        return profile
    }

    // Shows either the boosted state or the offer to buy a boost.
    fun setBoosted(boosted: Boolean) {
		this.boosted = boosted


		// Label and overview button show only when boosted, and the buy button and logo only when
		// not, so one of the two groups is visible at a time.
		binding.boostedLabel.visibility = if (this.boosted) View.VISIBLE else View.GONE
		binding.overviewBtn.visibility = if (this.boosted) View.VISIBLE else View.GONE

		binding.buyNowBtn.visibility = if (this.boosted) View.GONE else View.VISIBLE
		binding.premiumLogo.visibility = if (this.boosted) View.GONE else View.VISIBLE

		// The unboosted branch leaves the background as it is.
		if (this.boosted) {
			binding.boostLayout.setBackgroundResource(R.color.white)
		}

		// Listeners are set again on every call; these pass 1, while the profile image and edit
		// button in onViewCreated pass 0.
		binding.overviewBtn.setOnClickListener(app.main.background.MenuFragmentOtherProfileClickListener(this, 1))

		binding.buyNowBtn.setOnClickListener(app.main.background.MenuFragmentEditProfileClickListener(this, 1))
	}

	override fun onCouponClick() {
		Timber.d("coupon 0 enter coupon screen")
		val listener = object: DialogFragmentCouponCode.Listener()
		{
			override fun onCouponCodeEntered(code: String, dialog: DialogFragmentCouponCode) {
				// Runs in the view lifecycle scope so it stops when the view is destroyed;
				// uncaught failures go to the reporting handler.
				viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
					val context = this@MenuFragment
					Analytics.logEventWithPairs(activity, "coupon_entered",
							"coupon" to code
					)
					Timber.d("coupon 2 post to backend")
					// Whitespace is trimmed before sending so a padded entry is sent as the bare
					// code.
					val response = MyRetrofit.api.redeemCoupon(code.trim())
					// A non-successful HTTP reply shows a generic connectivity error in the
					// still-open coupon dialog and ends the coroutine.
					if (!response.isSuccessful) {
						val errorMessage = context.context!!.resources.getString(R.string.misc_error_connectivity_misc)
						dialog.showError(errorMessage)
						return@launch
					}

					val couponResponse = response.body()!!
					Timber.d("coupon 2b %s", couponResponse)

					// A rejected code is logged with the profile and boost type, and the server's
					// reason, or an empty string if null, is shown in the dialog.
					if (!couponResponse.success) {
						Analytics.logProfileEvent(context.requireContext(), "no_such_coupon_code",
								context.getProfile(),
								"boost_type" to context.boostType
						)
						dialog.showError(couponResponse.reason.orEmpty())
						return@launch
					}

					Timber.d("coupon 3 success")
					// The input dialog is dismissed only after the server accepts the code.
					dialog.dismiss()

					// With no server dialog, actions run and the redirect follows at once: "menu"
					// reopens the main screen, any other non-null value becomes an intent, and
					// null stays here.
					if (couponResponse.dialog == null) {
						Timber.d("coupon no dialog")
						handleCouponActions(context, couponResponse.actions)
						if (couponResponse.redirect == "menu") {
							context.activity?.let { ActivityHelper.openMainScreen(it) }
						} else if (couponResponse.redirect != null) {
							startActivity(PriceFormatter.instance.getIntentForRedirect(couponResponse.redirect))
						}
					} else {
						Timber.d("coupon 4 has dialog")
						handleCouponActions(context, couponResponse.actions)
						if (couponResponse.dialog.image != null) {
							try {
								val imageRequest = ImageRequest.Builder(context.requireContext())
										.data(couponResponse.dialog.image)
										.build()

								ImageLoaders.original(context.requireContext()).execute(imageRequest).drawable
							} catch (e: Exception) {
								val message = e.message ?: "$e"
								withContext(Dispatchers.Main.immediate) { showToast(message) }
							}
						}

						// Not cancelable, so the redirect, same rule as above, runs only from the
						// positive callback.
						GeneralDialogFragment.Builder(context.activity!!).apply {
							onPositiveCallback = {
								if (couponResponse.redirect == "menu") {
									context.activity?.let { ActivityHelper.openMainScreen(it) }
								} else if (couponResponse.redirect != null) {
									startActivity(PriceFormatter.instance.getIntentForRedirect(couponResponse.redirect))
								}
							}
							title = couponResponse.dialog.title
							text = couponResponse.dialog.text
							showCloseButton = true
							cancelable = false
						}.build().show(context.parentFragmentManager, this@launch.javaClass.name)
					}
				}
			}
		}
		val mGeneralDialogFragment = DialogFragmentCouponCode()
		mGeneralDialogFragment.arguments = bundleOf("listener" to listener)

		mGeneralDialogFragment.show(this.activity!!.supportFragmentManager, DialogFragmentCouponCode::class.java.name)
	}


	companion object {
        /**
         * Shared by all instances; stays null until the service connects, and the FAQ then opens
         * with a null session.
         */
        var customTabsSession: CustomTabsSession? = null

		// Keeps the custom tabs session used for opening the FAQ.
		private val serviceConnection: CustomTabsServiceConnection = object: CustomTabsServiceConnection() {
			override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
				// Warms up the browser and opens a session without a callback.
				client.warmup(0L)
				MenuFragment.customTabsSession = client.newSession(null)
			}

			override fun onServiceDisconnected(name: ComponentName) {}
		}

		/**
		 * Only "refresh_credits" is acted on; other strings are ignored, null counts as empty, and
		 * each repeat starts its own refresh coroutine.
		 */
		fun handleCouponActions(context: MenuFragment, actions: List<String>?) {
			Timber.d("coupon actions start")
			for (action in actions ?: emptyList()) {
				if (action == "refresh_credits") {
					Timber.d("coupon actions refresh_credits")
					context.viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) { app.main.background.couponActions() }
				}
			}
		}
	}

	override fun onStart() {
		super.onStart()

        // Binds to the Chrome package; onStop unbinds the same connection.
        CustomTabsClient.bindCustomTabsService(requireActivity(), "com.android.chrome", serviceConnection)

		boosted = Subscription.isSubscribed()
		setBoosted(boosted)

		// Without a profile id, the name and avatar are not filled in.
		if (!getProfile().hasId()) return

		// For example, firstname X and age 25 give "X, 25".
		binding.nameAndAge.text = "${getProfile().firstname}, ${getProfile().age}"

		val userAvatar = BaseUrlProvider.parseUrl(getProfile().profilepicturepath)

		// A null parse result skips the load and leaves whatever the layout shows.
		if (userAvatar != null) {
			val imageView = binding.profileImage
			val imageRequest = ImageRequest.Builder(imageView.context)
						.data(userAvatar)
						.target(imageView)
						.build()
			ImageLoaders.original(imageView.context).enqueue(imageRequest)
		}
	}

	override fun onStop() {
		super.onStop()
		try {
			requireActivity().unbindService(serviceConnection)
		} catch (e: IllegalArgumentException) {
			// Chrome is not installed, so the service was never bound.
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		viewLifecycleScope.launch {
			// Each emitted state calls setBoosted, so the boost area follows the view model after
			// onStart's first read.
			repeatWithViewLifecycle(this@MenuFragment) { launchCollect(this, viewModel.subscriptionState) {
				subscriptionState ->
				setBoosted(subscriptionState.subscribed)
			} }
		}

		binding.profileImage.setOnClickListener(app.main.background.MenuFragmentOtherProfileClickListener(this, 0))

		binding.editProfileButton.setOnClickListener(app.main.background.MenuFragmentEditProfileClickListener(this, 0))

		// Does nothing when the host is not MainActivity.
		binding.writeANoteLayout.setOnClickListener {
			(activity as? MainActivity)?.let { ComposeLauncher.launch(it) }
		}
		binding.yourNotesLayout.setOnClickListener {
			startActivity(Intent(activity, MyNotesActivity::class.java))

		}

		// Shown in the child fragment manager; this fragment implements that dialog's listener
		// interface.
		binding.moreBtn.setOnClickListener { BoostCouponDialog().show(childFragmentManager, BoostCouponDialog::class.java.name) }

		binding.settingsButton.setOnClickListener { startActivity(Intent(activity, SettingsActivity::class.java)) }
	}

	override fun showFaq() {
		// Passes the shared session, which may still be null.
		HelpTopic.Faq.open(requireActivity(), customTabsSession)
	}
}
