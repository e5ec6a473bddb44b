/*
 * Lets the user pick a height on a slider inside a Material alert dialog and reports it to the
 * host activity through HeightSeekerListener. onCreate reads "start_height" in centimetres and
 * converts it to whole inches when the unit system is imperial. While the slider moves, height is
 * kept in the display unit, with the slider value as the offset above the minimum height. OK
 * converts inches back to centimetres before calling onHeightSelected. The optional reset button
 * reports 0.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.DialogSeekerBinding
import app.core.AppContextHolder
import app.core.DistanceUnit
import app.core.UnitSystemHolder
import logging.AppLog
import app.toolbar.ToolbarDialogFragment as BaseDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider
import de.tallator.bibflirt.R
import util.ViewUtils
import kotlin.math.roundToInt

class HeightSeekerDialogFragment : BaseDialogFragment() {

  interface HeightSeekerListener {
    fun onHeightSelected(height: Int)
  }

  var showReset: Boolean = false
  var isImperial: Boolean = false
  var listener: HeightSeekerListener? = null

  /**
   * Inflated on first access. It throws NullPointerException naming the first required child
   * missing from the layout, checking the slider and then valueTv.
   */
  val binding by lazy {
    val view = layoutInflater.inflate(R.layout.dialogfragment_heightseeker, null, false)
    var id = R.id.slider
    val slider = ViewUtils.findChildViewById(view, R.id.slider) as Slider?
    if (slider != null) {
      id = R.id.valueTv
      val valueTv = ViewUtils.findChildViewById(view, R.id.valueTv) as TextView?
      if (valueTv != null) {
        return@lazy DialogSeekerBinding(view as LinearLayout, slider, valueTv)
      }
    }
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
  }

  /**
   * Starts at the configured minimum, but onCreate overwrites it from the arguments, which must
   * therefore be set.
   */
  var height: Int =
      AppContextHolder.getApplication().resources.getInteger(R.integer.min_height)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    try {
      // Stays null when the activity does not implement the interface; the OK handler tries the
      // cast again.
      listener = activity as HeightSeekerListener
    } catch (e: ClassCastException) {
      AppLog.logger.error(
          "%s: must implement %s",
          HeightSeekerDialogFragment::class.java.name,
          HeightSeekerListener::class.java.name
      )
    }
    isImperial = UnitSystemHolder.getUnitSystem() == DistanceUnit.Imperial
    // Example: a start_height of 180 gives 180 / 2.54 = 70.87, stored as 71 inches.
    height = if (isImperial) {
      (arguments!!.getInt("start_height") / 2.54f).roundToInt()
    } else {
      arguments!!.getInt("start_height")
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = MaterialAlertDialogBuilder(context!!)
    builder.setTitle(R.string.dialogfragment_heightseeker_title)

    if (isImperial) {
      // In imperial mode the slider range becomes the centimetre span converted to inches; in
      // metric mode the layout's own valueTo is kept.
      binding.slider.valueTo =
          ((context!!.resources.getInteger(
              R.integer.max_height
          ) - context!!.resources.getInteger(R.integer.min_height)) /
              2.54f).roundToInt().toFloat()
      binding.valueTv.text = context!!.resources.getString(
          R.string.dialogfragment_heightseeker_seekbartitle_imp,
          "${height / 12}\u2032${height % 12}\""
      )
    } else {
      binding.valueTv.text =
          context!!.resources.getString(R.string.dialogfragment_heightseeker_seekbartitle, height.toString())
    }
    val minHeight = context!!.resources.getInteger(R.integer.min_height)
    val offset = if (isImperial) height - (minHeight / 2.54f).roundToInt() else height - minHeight
    // An out-of-range start leaves the slider at its layout default, while the label still shows
    // the start height.
    if (offset >= 0 && offset <= binding.slider.valueTo) {
      binding.slider.value = offset.toFloat()
    }
    binding.slider.addOnChangeListener { _, value, _ ->
      if (isImperial) {
        // Slider value plus the rounded minimum in inches gives the chosen height in inches.
        val inches = (AppContextHolder.getApplication().resources.getInteger(R.integer.min_height) /
            2.54f).roundToInt() + value.roundToInt()
        height = inches
        val feet = inches / 12
        val rest = inches % 12
        binding.valueTv.text = context!!.resources.getString(
            R.string.dialogfragment_heightseeker_seekbartitle_imp,
            "$feet\u2032$rest\""
        )
      } else {
        height =
            AppContextHolder.getApplication().resources.getInteger(R.integer.min_height) +
                value.toInt()
        binding.valueTv.text =
            context!!.resources.getString(R.string.dialogfragment_heightseeker_seekbartitle, height.toString())
      }
    }
    binding.slider.setLabelFormatter { value: Float -> return@setLabelFormatter value.toString() }

    builder.setView(binding.root)
    builder.setPositiveButton(android.R.string.ok) { _, _ ->
      if (listener == null) {
        try {
          listener = activity as HeightSeekerListener
        } catch (e: ClassCastException) {
          AppLog.logger.error(
              "%s: must implement %s",
              HeightSeekerDialogFragment::class.java.name,
              HeightSeekerListener::class.java.name
          )
        }
      }
      listener?.let { l ->
        height = if (isImperial) (height * 2.54f).roundToInt() else height
        l.onHeightSelected(height)
      }
    }
    if (showReset) {
      // This button exists only if showReset was set before the dialog is built. It reports 0
      // instead of a height.
      builder.setNeutralButton(context!!.resources.getString(R.string.misc_reset)) { _, _ ->
        listener?.let { l ->
          height = 0
          l.onHeightSelected(height)
        }
      }
    }
    return builder.create()
  }
}
