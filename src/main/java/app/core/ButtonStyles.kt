/*
 * Helpers for a row of gender buttons. One ties the keyboard-following animation to a button. The
 * other colours outlined buttons so the chosen sex is highlighted and the others are grey.
 */
package app.core

import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.button.MaterialButton
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.Sex

fun bindInsetsAnimation(button: Button, view: View?) {
    val callback = BottomInsetsAnimationCallback(button, view)
    // The callback is registered on the button only, so that button's inset animations move both
    // the button and the view.
    ViewCompat.setWindowInsetsAnimationCallback(button, callback)
}

fun styleGenderButtons(
    gender: Sex,
    maleButton: MaterialButton,
    femaleButton: MaterialButton,
    otherButton: MaterialButton?
) {
    // Female tints the female button pink and male tints the male button green. Any other value
    // highlights otherButton with a gray_400 icon and text and a gray_300 stroke.
    when (gender) {
        Sex.female -> {
            styleDefault(maleButton)
            femaleButton.setIconTintResource(R.color.pink_500)
            femaleButton.setStrokeColorResource(R.color.pink_500)
            femaleButton.setTextColor(ContextCompat.getColor(femaleButton.getContext(), R.color.pink_500))
            // otherButton may be null, in which case styleSecondary changes nothing.
            styleSecondary(otherButton)
        }
        Sex.male -> {
            maleButton.setIconTintResource(R.color.green_500)
            maleButton.setStrokeColorResource(R.color.green_500)
            val context = maleButton.context
            maleButton.setTextColor(ContextCompat.getColor(context, R.color.green_500))
            styleOther(femaleButton)
            styleSecondary(otherButton)
        }
        else -> {
            styleDefault(maleButton)
            styleOther(femaleButton)
            otherButton?.apply {
                setIconTintResource(R.color.gray_400)
                setStrokeColorResource(R.color.gray_300)
                setTextColor(ContextCompat.getColor(context, R.color.gray_400))
            }
        }
    }
}

/**
 * Sets the same colours as styleDefault: a gray_200 icon, a gray_75 stroke and gray_400 text.
 */
private fun styleOther(button: MaterialButton) {
    button.setIconTintResource(R.color.gray_200)
    button.setStrokeColorResource(R.color.gray_75)
    val context = button.context
    button.setTextColor(ContextCompat.getColor(context, R.color.gray_400))
}

private fun styleDefault(button: MaterialButton) {
    button.setIconTintResource(R.color.gray_200)
    button.setStrokeColorResource(R.color.gray_75)
    val context = button.context
    button.setTextColor(ContextCompat.getColor(context, R.color.gray_400))
}

/**
 * Same as styleDefault except the icon is tinted gray_400 instead of gray_200; null is accepted
 * and ignored.
 */
private fun styleSecondary(button: MaterialButton?) {
    button?.apply {
        setIconTintResource(R.color.gray_400)
        setStrokeColorResource(R.color.gray_75)
        setTextColor(ContextCompat.getColor(context, R.color.gray_400))
    }
}
