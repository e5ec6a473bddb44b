/*
 * Sizes, rounds and focuses a Material dialog's window and layout, and supplies its base view and
 * theme. adjustWindowSize fits the DialogLayout to the display less margins, setRoundedBackground
 * paints it, and requestButtonFocus hands focus to an action button on a later pass of the view's
 * queue. inflateBaseView returns a plain ViewGroup that asDialogLayout then casts.
 */
package dialogstyle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import b2.ViewFinder
import com.afollestad.materialdialogs.internal.main.DialogLayout
import d.DialogActionUtils
import de.tallator.bibflirt.R

object DialogStyler : DialogCallbacks {
  /**
   * The radii array gives the radius to its first four entries and zero to the last four, while
   * the background drawable rounds every corner alike.
   */
  override fun setRoundedBackground(view: DialogLayout, color: Int, radius: Float) = view.run {
    setCornerRadii(floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f))
    background = GradientDrawable().apply {
      cornerRadius = radius
      setColor(color)
    }

  }

  override fun requestButtonFocus(dialog: MaterialDialog) {
    val positiveBtn = DialogActionUtils.getActionButton(dialog, 2)
    if (ViewFinder.isAvailable(positiveBtn)) {
      // post defers the focus request until pending layout has run; index 1 is tried only when
      // index 2 fails the check.
      positiveBtn.post { positiveBtn.requestFocus() }
    } else {
      val negativeBtn = DialogActionUtils.getActionButton(dialog, 1)
      if (ViewFinder.isAvailable(negativeBtn)) {
        negativeBtn.post { negativeBtn.requestFocus() }
      }
    }
  }

  override fun adjustWindowSize(
    context: Context,
    window: Window,
    view: DialogLayout,
    maxWidth: Int?
  ) {
    // a max width of 0 leaves the window untouched
    if (maxWidth != 0) {
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
      // With no window manager only the soft input mode changes.
      window.windowManager?.let { windowManager ->
        val resources = context.resources
        val displayMetrics = Point()
        windowManager.defaultDisplay.getSize(displayMetrics)
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.md_dialog_vertical_margin) * 2
        // Example: a 1920 px tall display with a 24 px vertical margin caps the layout height at
        // 1920 - 48 = 1872.
        view.setMaxHeight(displayMetrics.y - verticalMargin)
        val params = WindowManager.LayoutParams().apply {
          // Copying keeps every other window attribute; only the width is replaced.
          copyFrom(window.attributes)

          val horizontalMargin = resources.getDimensionPixelSize(R.dimen.md_dialog_horizontal_margin)
          // A null maxWidth falls back to md_dialog_max_width, and either is capped by display
          // width less both margins, e.g. 1080 - 64 = 1016 px.
          width = minOf(
            maxWidth ?: resources.getDimensionPixelSize(R.dimen.md_dialog_max_width),
            displayMetrics.x - (2 * horizontalMargin)
          )
        }

        window.attributes = params
      }
    }
  }

  @SuppressLint("InflateParams")
  fun inflateBaseView(
    context: Context,
    window: Window,
    inflater: LayoutInflater,
    dialog: MaterialDialog
  ): ViewGroup {
    val view = inflater.inflate(R.layout.md_dialog_base, null, false)
    return view as ViewGroup
  }

  fun asDialogLayout(root: ViewGroup) = root as DialogLayout
  override fun onDismiss(): Boolean = false

  fun getThemeResId(darkMode: Boolean): Int =
    if (darkMode) R.style.MD_Dark else R.style.MD_Light

  override fun onDialogLoaded(dialog: MaterialDialog) {
  }


}
