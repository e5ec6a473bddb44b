/*
 * Shows the boost benefits and switches the layout between an offer state and a "you are boosted"
 * state. onViewCreated wires the benefit areas and the boost button to BoostClickedHandler and the
 * switch area to SwitchClickedHandler, then registers on the EventBus. onDestroyView unregisters,
 * so SubscriptionEvents arrive only while the view exists. Each event stores its flag in boosted
 * and redraws the state.
 */
package de.tallator.bibflirt.ui.payments

import android.os.Bundle
import android.view.View
import api.Subscription
import app.core.DebouncedClickListener2
import app.core.isActiveFragment
import app.event.SubscriptionEvent
import app.payment.BoostClickedHandler
import app.payment.BoostFragmentBase
import app.payment.SwitchClickedHandler
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentBoostBinding
import de.tallator.bibflirt.utils.FragmentViewBindingDelegate
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoostFragment : BoostFragmentBase() {

    private val binding by FragmentViewBindingDelegate(this, FragmentBoostBinding::bind)

    /**
     * When true, onBenefitClick does nothing. It is set from Subscription in onViewCreated and
     * from each event.
     */
    var boosted = false

    fun setBoostedState(isBoosted: Boolean) {
        if (!isActiveFragment) return
        // A subscriber always sees the boosted state. For example, isBoosted=false with an active
        // subscription still checks the switch and hides the boost button.
        val finalBoosted = if (isBoosted || Subscription.isSubscribed()) true else false
        binding.boostSwitch.isChecked = finalBoosted
        // The offer views become INVISIBLE and keep their space, while the boosted views use GONE
        // when hidden.
        binding.buttonBoost.visibility = if (finalBoosted) View.INVISIBLE else View.VISIBLE
        binding.switchContainer.visibility = if (finalBoosted) View.INVISIBLE else View.VISIBLE
        binding.bottomLine.visibility = if (finalBoosted) View.INVISIBLE else View.VISIBLE
        binding.topLine.visibility = if (finalBoosted) View.INVISIBLE else View.VISIBLE
        binding.youAreBoostedLine.visibility = if (finalBoosted) View.VISIBLE else View.GONE
        binding.youAreBoostedContainer.visibility = if (finalBoosted) View.VISIBLE else View.GONE
        binding.boostedText.setText(if (finalBoosted) R.string.activity_boost_boosted else R.string.activity_boost_boost)
        binding.boostDescription.setText(if (finalBoosted) R.string.enjoy_boost_description else R.string.settings_boost_subtext)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(event: SubscriptionEvent) {
        val isBoosted: Boolean = event.subscribed
        boosted = isBoosted
        setBoostedState(isBoosted)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sequenceOf<View>(
            binding.boostMessagingContainer,
            binding.boostPostContainer,
            binding.boostPeopleContainer,
            binding.switchContainer,
            binding.boostAdsContainer,
            binding.buttonBoost
        ).forEach {
            it.setOnClickListener(DebouncedClickListener2(BoostClickedHandler(this)))
        }

        binding.switchBtnContainer.setOnClickListener(DebouncedClickListener2(
            SwitchClickedHandler(this)
        ))

        boosted = Subscription.isSubscribed()
        // Passing false still shows the boosted state to subscribers, because setBoostedState also
        // checks Subscription.
        setBoostedState(false)
        // Registration comes last, so events only arrive after the listeners and initial state are
        // set.
        EventBus.getDefault().register(this)
    }

    fun onBenefitClick(view: View) {
        if (boosted) return
        val intent = IabActivity.PaymentLauncher.createIntent(context!!)
        intent.putExtra("payment_for", 3)
        // For example, a tap on boost_post_container sends pager_position 1. Views not listed
        // here, such as the messaging container, send no position.
        when (view.id) {
            R.id.boost_people_container -> {
                intent.putExtra("pager_position", 2)
            }
            R.id.boost_post_container -> {
                intent.putExtra("pager_position", 1)
            }
            R.id.boost_ads_container -> {
                intent.putExtra("pager_position", 3)
            }
        }
        startActivity(intent)
    }
}
