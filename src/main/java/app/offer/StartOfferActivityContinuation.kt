package app.offer

import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import app.core.PreferencesStore
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.ui.offer.OfferActivity
import kotlinx.coroutines.flow.first

internal class StartOfferActivityContinuation(private val context: Context, private val offerType: String, private val config: ModelConfig?, private val fragment: Fragment) {
    suspend operator fun invoke() {
        val intent = Intent(context, OfferActivity::class.java).apply {
            putExtra("offer_type", offerType)
        }
        // A fragment gone with its screen (the paywall left) starts the offer from the app's context.
        fun start() = if (fragment.isAdded) fragment.startActivityForResult(intent, 14282)
            else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Without config, every request opens the offer and no count is kept.
        if (config == null) {
            start()
            return
        }

        // The counter is stored before the check, so the first request tests 1.
        var iabCancelledCount = PreferencesStore.forUser.data
            .first()[PreferencesStore.iabCancelledCount] ?: 0
        PreferencesStore.forUser.edit { it[PreferencesStore.iabCancelledCount] = ++iabCancelledCount }
        // within each cycle of offers + offer_delay requests the first offer_delay requests are skipped
        if (config.offers + config.offer_delay > 0) {
            // E.g. offers 2, offer_delay 3: counts 3, 4, 8 and 9 open the offer; 1, 2, 5, 6 and 7
            // do not. A zero sum is skipped above, which avoids dividing by zero.
            if (iabCancelledCount % (config.offers + config.offer_delay) >= config.offer_delay) {
                start()
            }
        }
    }
}
