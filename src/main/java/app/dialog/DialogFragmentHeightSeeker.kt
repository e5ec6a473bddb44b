/*
 * Shows a dialog with a height slider. Its start value comes from the start_height argument in
 * centimetres, and its unit follows the app's unit system. onCreate must run before
 * onCreateDialog, because it reads the argument and sets imperial and height; the dialog build
 * then uses both for the label, the slider range and the start position. Slider moves, OK and the
 * optional reset button go to separate listener objects that each receive this fragment.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import app.base.BaseDialogFragment
import app.binding.DialogfragmentHeightseekerBinding
import app.util.AppContext
import app.util.UnitSystem
import app.util.UnitSystemHolder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.R
import timber.log.Timber
import kotlin.math.roundToInt

/**
 * Dialog with a slider for picking a height. In imperial mode the value is kept in inches.
 *
 * 1 inch = 2,54 cm
 * 1 foot = 12 inches
 */
class DialogFragmentHeightSeeker : BaseDialogFragment() {
    var listener: DialogFragmentHeightSeekerEventListener? = null
    var imperial = false
    var height = AppContext.get().resources.getInteger(R.integer.min_height) // inches in imperial mode, centimetres otherwise

    var showReset = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // If the host activity does not implement the listener interface, the cast fails, an
            // error is logged and listener stays null.
            listener = activity as DialogFragmentHeightSeekerEventListener
        } catch (e: ClassCastException) {
            Timber.e("%s: must implement %s", DialogFragmentHeightSeeker::class.java.name, DialogFragmentHeightSeekerEventListener::class.java.name)
        }
        imperial = UnitSystemHolder.unitSystem == UnitSystem.Imperial
        height = if (imperial) {
            // start_height is read as centimetres and converted, so 180 becomes 70.87 and rounds
            // to 71 inches; a missing arguments bundle fails on the !! below.
            val inches = arguments?.getInt("start_height")?.div(2.54f)
            inches!!.roundToInt()
        } else {
            arguments?.getInt("start_height")!!
        }
    }

    private val binding by lazy(LazyThreadSafetyMode.NONE) { DialogfragmentHeightseekerBinding.inflate(layoutInflater) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(context!!)

        builder.setTitle(R.string.dialogfragment_heightseeker_title)
        if (imperial) {
            val min_height = context!!.resources.getInteger(R.integer.min_height)
            val max_height = context!!.resources.getInteger(R.integer.max_height)
            // In imperial mode the slider counts inches above the minimum height, so its top is
            // the centimetre span converted; a span of 100 cm gives 39.
            val max = ((max_height - min_height) / 2.54f).roundToInt()
            binding.slider.valueTo = max.toFloat()
            val inches = height % 12
            val feet = height / 12
            binding.valueTv.text = context!!.resources.getString(R.string.dialogfragment_heightseeker_seekbartitle_imp, feet.toString() + "′" + inches + "\"")
        } else {
            binding.valueTv.text = context!!.resources.getString(R.string.dialogfragment_heightseeker_seekbartitle, height.toString())
        }
        // Imperial positions are offsets from the rounded minimum in inches, while metric
        // positions are the height in centimetres itself.
        val sliderValue = if (imperial) height - (context!!.resources.getInteger(R.integer.min_height) / 2.54f).roundToInt() else height
        // A start value outside the slider range leaves the slider at its default position.
        if (0 <= sliderValue && sliderValue <= binding.slider.valueTo)
            binding.slider.value = sliderValue.toFloat()
        binding.slider.addOnChangeListener(HeightSliderListener(this@DialogFragmentHeightSeeker))
        binding.slider.setLabelFormatter { "${it.toInt()}" }
        builder.setView(binding.root)
        builder.setPositiveButton(android.R.string.ok, HeightConfirmListener(this))
        if (showReset) builder.setNeutralButton(context!!.resources.getString(R.string.misc_reset), HeightResetListener(this))
        return builder.create()
    }

    interface DialogFragmentHeightSeekerEventListener {
        fun onHeightChanged(height: Int)
    }

    companion object
}
