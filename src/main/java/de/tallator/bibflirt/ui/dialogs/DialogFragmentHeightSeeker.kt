/*
 * Shows a slider for choosing a body height and hands the choice, in centimetres, to a host
 * implementing HeightSelectionListener. onCreate reads the starting height from the arguments and
 * converts it to inches when the locale's measurement is imperial. S then fits the slider range
 * and label text to that unit. The OK handler converts the slider value back to centimetres before
 * calling the listener.
 */
package de.tallator.bibflirt.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.DialogfragmentHeightseekerBinding
import de.tallator.bibflirt.utils.HeightUtils
import de.tallator.bibflirt.utils.Measurement
import de.tallator.bibflirt.utils.UnitLocale

import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt

import m.b.k.t_2
import timber.log.Timber

class DialogFragmentHeightSeeker : t_2() {

    val binding by lazy(LazyThreadSafetyMode.NONE) { DialogfragmentHeightseekerBinding.inflate(layoutInflater) }

    /**
     * Set in onAttach only when the host context implements the interface; it stays null
     * otherwise.
     */
    private var listener: HeightSelectionListener? = null

    private var useImperial: Boolean = false
    /**
     * Holds centimetres, or whole inches when useImperial is true; onCreate overwrites it from the
     * arguments.
     */
    private var currentHeight: Int = 100
    private var showReset = false

    interface HeightSelectionListener {
        fun onHeightSelected(newHeightCm: Int)
    }

    companion object

    override fun S(savedInstanceState: Bundle?): Dialog {
        val context = this.context!!
        val adb = m.b.k.j.a(context)
        adb.c(R.string.dialogfragment_heightseeker_title)

        if (useImperial) {
            // In imperial mode the slider range is in inches; its upper bound is the layout's
            // centimetre maximum expressed in inches.
            binding.slider.valueTo = (binding.slider.valueTo / 2.54f).roundToInt().toFloat()
            binding.valueTv.text = getString(R.string.dialogfragment_heightseeker_seekbartitle_imp, HeightUtils.formatImperial(currentHeight))
        } else {
            binding.valueTv.text = getString(R.string.dialogfragment_heightseeker_seekbartitle, currentHeight.toString())
        }

        // A height inside the slider's range is applied; otherwise the slider keeps its layout
        // value. Example: in imperial mode, start_height 180 cm arrives here as 71 inches, which
        // must fit under the inch bound computed above.
        if (currentHeight in 0..binding.slider.valueTo.toInt()) {
            binding.slider.value = currentHeight.toFloat()
        }
        binding.slider.apply {
            // Keeps the label in step while dragging, in the same unit and format as the initial
            // text, with the value truncated to a whole number.
            addOnChangeListener { _, value, _ ->
                val newHeight = value.toInt()
                binding.valueTv.text = if (useImperial) {
                    getString(R.string.dialogfragment_heightseeker_seekbartitle_imp, HeightUtils.formatImperial(newHeight))
                } else {
                    getString(R.string.dialogfragment_heightseeker_seekbartitle, newHeight.toString())
                }
            }
            // The slider's own label shows the raw whole number, in inches or centimetres to match
            // the current mode.
            setLabelFormatter { it.toInt().toString() }
        }

        adb.a.n = binding.root
        adb.b(android.R.string.ok) { dialogInterface, _ ->
            val oldValue = binding.slider.value.toInt()
            // the slider holds inches in imperial mode
            val newHeightCm = if (useImperial) {
                // Converts inches back to centimetres, never below 100. For example, 70 in gives
                // 178 cm, while 30 in gives 76 and is raised to 100.
                maxOf(100, (oldValue * 2.54f).roundToInt())
            } else oldValue
            listener!!.onHeightSelected(newHeightCm)
            dialogInterface.dismiss()
        }

        val dialog = adb.a()
        if (showReset)
            dialog.d(DialogInterface.BUTTON_NEUTRAL, getString(R.string.misc_reset)) { _, _ -> listener!!.onHeightSelected(0) }

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface is only logged. The listener then stays
            // null.
            listener = context as HeightSelectionListener
        } catch (e: ClassCastException) {
            Timber.d("%s: must implement %s", DialogFragmentHeightSeeker::class.java.simpleName, HeightSelectionListener::class.java.simpleName)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // useImperial and currentHeight are decided here and read later by S. start_height is
        // taken as centimetres and rounded to whole inches in imperial mode, so 175 becomes 69.
        useImperial = UnitLocale.getMeasurement() == Measurement.Imperial
        currentHeight = if (useImperial) {
            (arguments!!.getInt("start_height") / 2.54f).roundToInt()
        } else {
            arguments!!.getInt("start_height")
        }

    }

}
