package chatlist

import android.view.View
import app.chat.MatchCountdownRunnable
import app.chat.MatchRevealRunnable
import app.core.AppScope
import app.core.BaseUrlProvider
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatsFragment
import kotlinx.coroutines.launch
import shared.setMotd

/**
 * Loads the match of the day (GET api3/matchoftheday?allow_preview=1) when the chat list starts and
 * shows its card: a preview (blurred picture, teaser, countdown to the reveal) or the match (picture,
 * name and age, countdown to its end). No body or an expired match leaves the card hidden.
 * Tapping the card is MatchOfTheDayClick.
 */
suspend fun ChatsFragment.initMotd() {
    val motd = MyRetrofit.api.getMatchOfTheDay(1).body() ?: return
    if (!isAdded || view == null) return
    val now = System.currentTimeMillis() / 1000
    if (!motd.is_preview && (motd.valid_until <= now || motd.created_at >= now)) return

    matchOfTheDay = motd
    for (v in blockableViews) v.visibility = View.VISIBLE
    binding.motdNameTv.setText(R.string.motd_title)
    if (motd.is_preview) {
        binding.motdIv.load(BaseUrlProvider.parseUrl(motd.picture_blurred))
        binding.motdTitleTv.text = motd.teaser_text
        binding.motdHintTv.visibility = View.GONE
        scrollRunnable = MatchRevealRunnable(this)
    } else {
        AppScope.scope.launch { setMotd(!motd.seen) }
        binding.motdIv.load(BaseUrlProvider.parseUrl(motd.profile_picture))
        binding.motdTitleTv.text =
            if (motd.age in 18..80) getString(R.string.misc_comma_int, motd.firstname, motd.age)
            else motd.firstname
        binding.motdHintTv.visibility = View.VISIBLE
        scrollRunnable = MatchCountdownRunnable(this)
    }
    binding.motdTitleTv.isSelected = true
    binding.motdTimeTv.post(scrollRunnable)
}
