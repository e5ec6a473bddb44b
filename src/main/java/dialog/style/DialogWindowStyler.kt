/*
 * Sizes and styles a material dialog's window. setupWindowSize caps the layout height at the
 * display height minus two vertical margins. It sets the window width to the smaller of the
 * requested or default maximum width and the display width minus two horizontal margins. The other
 * members inflate the base layout, apply a rounded background, choose which action button gets
 * focus and map a dark flag to a style.
 */
package dialog.style

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.internal.main.DialogLayout
import de.tallator.bibflirt.R
import views.ViewUtils
import kotlin.math.min

object DialogWindowStyler : DialogStyler {
  override fun setupWindowSize(
    context: Context,
    window: Window,
    layout: DialogLayout,
    maxWidth: Int?
  ) {
    // A maxWidth of 0 skips all sizing, including the soft-input mode; null means the
    // md_dialog_max_width dimension is used.
    if (maxWidth == 0) {
      return
    }

    window.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
    // Without a window manager the method stops here, after the soft-input mode has already been
    // set.
    val wm = window.windowManager ?: return
    val res = context.resources
    val displaySize = Point()
    wm.defaultDisplay.getSize(displaySize)
    // Height, based on vertical-margins specified for dialog
    val maxHeight =
        displaySize.y - res.getDimensionPixelSize(R.dimen.md_dialog_vertical_margin) * 2
    layout.maxHeight = maxHeight
    // Works on a copy of the current attributes, so only the width changes when they are assigned
    // back.
    val lp = WindowManager.LayoutParams().apply {
      copyFrom(window.attributes)
    }
    // Width, based on horizontal-margins specified for dialog
    val maxWidthNoMargins =
        displaySize.x - res.getDimensionPixelSize(R.dimen.md_dialog_horizontal_margin) * 2
    val maxWidthCopy = maxWidth ?: res.getDimensionPixelSize(R.dimen.md_dialog_max_width)
    // Example: a 1080 px display with 32 px margins allows 1016 px, so a 600 px maximum wins and
    // gives 600.
    lp.width = min(maxWidthCopy, maxWidthNoMargins)
    window.attributes = lp
  }

  @SuppressLint("InflateParams")
  fun createBaseView(
    creatingContext: Context,
    window: Window,
    inflater: LayoutInflater,
    dialog: BaseDialog
  ): ViewGroup {
    return inflater.inflate(R.layout.md_dialog_base, null, false) as ViewGroup
  }

  override fun applyRoundedBackground(view: DialogLayout, backgroundColor: Int, radiusPx: Float) {
    val radius = radiusPx
    view.setCornerRadii(
      floatArrayOf(
        radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f
      )
    )
    // The background drawable rounds all four corners with the same radius and fills them with the
    // given colour.
    view.background = GradientDrawable().apply {
      cornerRadius = radiusPx
      setColor(backgroundColor)
    }
  }

  override fun focusDefaultButton(dialog: BaseDialog) {
    // The negative button gets focus first; the positive one is tried only when that one is not attached.
    // post defers the focus request until after the current layout pass.
    val positive = dialog.getActionButton(WhichButton.NEGATIVE)
    if (ViewUtils.isAttached(positive)) {
      positive.post { positive.requestFocus() }
      return
    }
    val negative = dialog.getActionButton(WhichButton.POSITIVE)
    if (ViewUtils.isAttached(negative)) {
      negative.post { negative.requestFocus() }
    }
  }

  override fun onCreated(dialog: BaseDialog) = Unit

  override fun onDismiss() = Unit

  fun getThemeRes(darkTheme: Boolean): Int {
    return if (darkTheme) R.style.MD_Dark else R.style.MD_Light
  }
}
