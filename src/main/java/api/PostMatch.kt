package api

import android.app.Activity
import app.core.RateDialogLauncher

/** A mutual wink (a match) counts as a happy moment for the "rate the app" prompt. */
suspend fun postMatchCoroutine(activity: Activity) {
    RateDialogLauncher.maybeShowRateDialog(3)
}
