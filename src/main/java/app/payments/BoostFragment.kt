/*
 * Shows the boost screen and switches its views between subscribed and unsubscribed states. Taps
 * on the feature rows and the boost button open the purchase screen. Once subscribed, the switch
 * row opens cancellation feedback instead. The subscribed flag is first read from AppConfig in
 * onViewCreated and then updated by SubscriptionStatusEvent from EventBus. The EventBus
 * registration is made at the end of onViewCreated and removed in onDestroyView.
 */
package app.payments

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.events.SubscriptionStatusEvent
import app.base.BaseFragment
import app.util.ClickThrottle
import app.util.isFragmentActive
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentBoostBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.feedback.FeedbackActivity
import de.tallator.bibflirt.ui.payments.IabActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pusher.AppConfig

class BoostFragment : BaseFragment(R.layout.fragment_boost) {

    lateinit var config: ModelConfig

    private val binding by viewBinding(FragmentBoostBinding::bind)

    /**
     * Cached subscription state that decides whether a tap leads to purchase or to the
     * cancellation feedback flow.
     */
    private var subscribed = false

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(event: SubscriptionStatusEvent) {
        subscribed = event.subscribed
        updateViews(subscribed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(
            binding.boostMessagingContainer,
            binding.boostPostContainer,
            binding.boostPeopleContainer,
            binding.switchContainer,
            binding.boostAdsContainer,
            binding.buttonBoost
        ).forEach {
            // Every listed view goes through ClickThrottle(200L) to boostClicked, which uses the
            // tapped view's id to pick the pager page.
            it.setOnClickListener(ClickThrottle(200L) { v -> boostClicked(v) })
        }

        binding.switchButtonContainer.setOnClickListener(ClickThrottle(200L) { v ->
            if (subscribed) {
                val intent = Intent(activity, FeedbackActivity::class.java)
                intent.putExtra("from_cancel_subscription", true)
                intent.putExtra("extra_source", "end_subscription")
                startActivity(intent)
            } else {
                boostClicked(v)
            }
        })

        subscribed = AppConfig.isSubscribed()
        // Passing false still shows the subscribed state when AppConfig reports it, because
        // updateViews ORs in AppConfig.isSubscribed().
        updateViews(false)

        val boostImage = config.boost_image
        if (boostImage != null) {
            binding.header.load(boostImage) {
                placeholder(R.drawable.boost_header)
            }
        } else {
            binding.header.load(R.drawable.boost_header)
        }

        // Registered only after the binding and flag are set up, so a main-thread event can safely
        // refresh the views.
        EventBus.getDefault().register(this)
    }

    fun boostClicked(v: View) {
        if (!subscribed) {
            val intent = IabActivity.createIntent(context!!)
            intent.putExtra("payment_for", 3)
            // Ids without a branch, such as the messaging row, switch container and boost button,
            // send no pager_position extra.
            when (v.id) {
                R.id.boost_post_container -> intent.putExtra("pager_position", 1)
                R.id.boost_people_container -> intent.putExtra("pager_position", 2)
                R.id.boost_ads_container -> intent.putExtra("pager_position", 3)

            }
            startActivity(intent)
        }
    }

    private fun updateViews(subscribed: Boolean) {
        if (!isFragmentActive())
            return
        // Either source being true is enough, so an event with subscribed false does not hide the
        // subscribed state while AppConfig still reports true.
        val isSubscribed = subscribed || AppConfig.isSubscribed()
        binding.boostSwitch.isChecked = isSubscribed
        binding.boostInfo.visibility = if (isSubscribed) View.VISIBLE else View.GONE
        binding.buttonBoost.visibility = if (isSubscribed) View.GONE else View.VISIBLE
        binding.boostedText.setText(if (isSubscribed) R.string.activity_boost_boosted else R.string.activity_boost_boost)
    }
}
