/*
 * Loads one of four info pages in the device's language and passes its content string to a
 * callback, optionally behind a progress dialog. startJava only launches start on the main
 * dispatcher. start runs the request inside coroutineScope and dismisses the dialog in finally on
 * every exit path.
 */
package de.tallator.bibflirt.async

import android.app.Dialog
import android.app.ProgressDialog
import app.core.base.api.ApiService
import app.core.base.tasks.CoroutineContexts
import app.core.ActivityHelper
import app.core.base.util.ReferenceDelegate
import de.tallator.bibflirt.R
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m.o.d.l
import org.koin.core.KoinComponent
import org.koin.core.get

object InfoPageLoader : KoinComponent {

	@Suppress("NOTHING_TO_INLINE")
	inline fun getApi() = api
	/**
	 * Published so that the inline getApi can read it. Resolved from Koin without synchronization.
	 */
	@PublishedApi internal val api by lazy(LazyThreadSafetyMode.NONE) {
		get<ApiService>()
	}

	/**
	 * Can be called from Java.
	 */
	@JvmStatic
	@JvmOverloads
	fun startJava(activity: l, type: Type, dialogMessage: String? = activity.getString(R.string.misc_loading), block: (String) -> Unit) {
		// This coroutine is not tied to the activity, which is why start checks isFinishing before
		// showing the dialog and before calling block.
		GlobalScope.launch(CoroutineContexts.base + Dispatchers.Main) {
			start(activity, type, dialogMessage, block)
		}
	}

	/**
	 * Can be called from Kotlin.
	 */
	suspend fun start(activity: l, type: Type, dialogMessage: String?, block: (String) -> Unit) {
		@Suppress("NAME_SHADOWING") coroutineScope {
			var dialog: Dialog? by ReferenceDelegate()
			try {
				val language = Locale.getDefault().language

				if (dialogMessage != null && activity.isFinishing) return@coroutineScope
				// Holds a Job only when a dialog is shown. If the request takes 300 ms, the join
				// below waits about 700 ms more.
				val minimumDisplay = if (dialogMessage != null) {
					dialog = ProgressDialog.show(activity, null, dialogMessage)
					// Keeps the progress dialog on screen for at least a second.
					launch(Dispatchers.Default) {
						delay(1000)
					}
				} else null

				val response = when (type) {
					Type.TERMS_AND_CONDITIONS -> getApi().loadTermsAndConditions(language)
					Type.PRIVACY_POLICY -> getApi().loadPrivacyPolicy(language)
					Type.AGB -> getApi().loadAgb(language)
					Type.IMPRESSUM -> getApi().loadImpressum(language)
				}
				minimumDisplay?.join()

				// A missing body returns without calling block, and the dialog is still dismissed.
				val content = response.b ?: return@coroutineScope
				if (activity.isFinishing) return@coroutineScope
				block(content.content)
			} finally {
				ActivityHelper.dismissDialog(dialog)
			}
		}
	}
}
