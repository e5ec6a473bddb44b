/*
 * Shows a progress bar that is driven by ProgressEvent messages from the default EventBus. When an
 * event carries the code-screen action id, it hands off to a sent-SMS job instead. The fragment
 * registers on the bus when its view is created and unregisters when the view is destroyed, so
 * events reach it only while a view exists. Each update is applied through the view lifecycle
 * scope with the reporting exception handler.
 */
package de.tallator.bibflirt.ui.login.phone

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import app.async.ExceptionHandlers
import app.base.BaseFragment
import app.core.viewLifecycleScope
import logging.AppLog
import app.core.findNavControllerSafely
import app.listeners2.SmsSuccessfullySentJob
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.FragmentProgressBinding
import de.tallator.bibflirt.utils.viewBinding
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProgressFragment : BaseFragment(R.layout.fragment_progress) {

    internal val binding by viewBinding(FragmentProgressBinding::bind)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLog.verbose("%s onConfigurationChanged", ProgressFragment::class.java.name)
    }

    override fun onDestroyView() {
        // Unregistering before the view is torn down stops the bus from delivering events to a
        // fragment whose view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onPrimaryNavigationFragmentChanged(isPrimary: Boolean) {
        super.onPrimaryNavigationFragmentChanged(isPrimary)
        AppLog.verbose("%s onPrimaryNavigationFragmentChanged", ProgressFragment::class.java.name)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // The bar starts hidden at zero until the first event arrives.
        viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
            binding.progress.isVisible = false
            binding.progress.progress = 0
        }
    }

    class ProgressEvent(val progress: Int = 0) {
        /**
         * This is always true, so every event that is not the action id shows the bar.
         */
        val visible: Boolean = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun progressUpdated(progressEvent: ProgressEvent) {
        val visible = progressEvent.visible
        val progress = progressEvent.progress
        // PhoneLoginActivity posts the action id once the SMS code was sent: show done, then go on to the code screen.
        if (progress == R.id.actionProgressToCode) {
            viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
                SmsSuccessfullySentJob(this@ProgressFragment, true, progress).run()
            }
            // Returning here keeps the action id from being written to the bar as a progress
            // value.
            return
        }
        viewLifecycleScope.launch(ExceptionHandlers.reportingHandler) {
            binding.progress.isVisible = visible
            binding.progress.progress = progress
        }
    }

}
