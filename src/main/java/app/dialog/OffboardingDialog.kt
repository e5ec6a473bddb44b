/*
 * Shows a borderless list of offboarding reasons taken from config, with one inflated row per
 * reason; each row opens feedback through a throttled click handler. config must be assigned
 * before the view is created, because onCreateView reads it directly. If config lists no reasons,
 * a single fallback row with a continue label is added to that same list.
 */
package app.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.AndroidRuntimeException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.binding.DialogfragmentOffboardingBinding
import app.binding.DialogfragmentOffboardingReasonBinding
import app.util.ClickThrottle
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelConfig
import timber.log.Timber
import java.util.ConcurrentModificationException

class OffboardingDialog : androidx.appcompat.app.AppCompatDialogFragment() {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { DialogfragmentOffboardingBinding.inflate(layoutInflater) }

    lateinit var config: ModelConfig

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removing the title can fail once content exists; that failure is only logged, and the
        // transparent background and animation are still applied.
        dialog!!.let { d ->
            d.window!!.let { w ->
                try { w.requestFeature(Window.FEATURE_NO_TITLE) }
                catch (exception: AndroidRuntimeException) { Timber.w(exception) }
                w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                w.attributes.windowAnimations = R.style.DialogAnimation
            }
        }

        // Populate a fallback reason if the config has none
        val reasons = config.offboarding_dialog
        // The cast requires the config list to be mutable, and the fallback goes into the config's
        // own list, so it remains there afterwards.
        if (reasons.isEmpty()) (reasons as MutableList).add(ModelConfig.OffboardReason("no_config", context!!.resources.getString(R.string.misc_continue), null))

        // Render config-driven options
        val count = reasons.size
        reasons.forEachIndexed { index, it ->
            if (reasons.size != count) throw ConcurrentModificationException()

            val rBinding = DialogfragmentOffboardingReasonBinding.inflate(inflater, binding.reasons, false)
            binding.reasons.addView(rBinding.root)

            rBinding.root.text = it.text
            rBinding.root.setOnClickListener(ClickThrottle(200L, OffboardReasonClick(this@OffboardingDialog, it)))
        }

        return binding.root
    }
}
