/*
 * Hosts two pages, visitors and winks, in a ViewPager2 with swiping turned off, so the page
 * changes only through the tabs or through indexes emitted by the main view model's loadFlow.
 * TabLayoutMediator labels the tabs by page position. Each tab selection records the index on
 * MainActivity and, when MainActivity's selectedTab is 3, logs a screen view tagged with the
 * subscription-based boost type.
 */
package visitors

import app.base.BaseFragment
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.analytics2.Analytics
import app.binding.FragmentVisitorsContainerBinding
import de.tallator.bibflirt.R
import app.core.getViewLifecycleScope
import app.event.repeatWithViewLifecycle
import de.tallator.bibflirt.utils.viewBinding
import logging.AppLog
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.ui.main.MainViewModel
import kotlinx.coroutines.launch

class VisitorsContainerFragment : BaseFragment() {

	val binding by viewBinding(FragmentVisitorsContainerBinding::bind)

	/**
	 * Computed once, when the fragment is constructed.
	 */
	val boostType = if (api.Subscription.isSubscribed()) "boost" else "freemium"

	val mainViewModel: MainViewModel by activityViewModels()
	lateinit var viewPagerAdapter: ContainerPagerAdapter

	/**
	 * Must be assigned before a tab is selected while selectedTab is 3, because the analytics call
	 * reads it.
	 */
	lateinit var profile: ModelProfile

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		viewPagerAdapter = ContainerPagerAdapter(requireActivity())

		binding.viewPager.isUserInputEnabled = false
		binding.viewPager.adapter = viewPagerAdapter
		// With only two pages, a limit of 2 keeps both fragments alive while the other page is
		// shown.
		binding.viewPager.offscreenPageLimit = 2

		binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab?) {
				// A null tab is treated as the first page.
				val index = tab?.position ?: 0
				(activity as MainActivity).visitorsScreenPosition = index

				if ((activity as MainActivity).selectedTab == 3) {
					if (index == 0) Analytics.logProfileEvent(requireContext(), "visitors_screenview", profile, "boost_type" to boostType)
					else Analytics.logProfileEvent(requireContext(), "winked_you_screenview", profile, "boost_type" to boostType)
				}
			}

			override fun onTabUnselected(tab: TabLayout.Tab?) {}
			override fun onTabReselected(tab: TabLayout.Tab?) {}
		})


		TabLayoutMediator(binding.tabs, binding.viewPager) { tab, position ->
			tab.text = getString(if (position == 0) R.string.visitors_tab_visitors else R.string.visitors_tab_winked)
		}.attach()

		// Collection runs only while the view lifecycle is active, and each emitted index jumps to
		// that page without a scroll animation.
		getViewLifecycleScope().launch {
			repeatWithViewLifecycle(this@VisitorsContainerFragment) {
				mainViewModel.loadFlow.collect { index ->
					binding.viewPager.setCurrentItem(index, false)
				}
			}
		}
	}

	/**
	 * Page positions must match the tab labels, with 0 for visitors and 1 for winks; getItemCount
	 * keeps positions within those two.
	 */
	class ContainerPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

		override fun createFragment(position: Int): Fragment {
			AppLog.log("createFragment $position")
			return when (position) {
				0 -> VisitorsFragment()
				1 -> BriteDorFragment()
				else -> throw IllegalStateException()
			}
		}

		override fun getItemCount(): Int {
			return 2
		}
	}
}
