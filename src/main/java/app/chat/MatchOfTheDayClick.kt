/*
 * Handles a tap on the match-of-the-day card. While the stored match is a preview, the handler
 * fetches it again and redraws the card; otherwise it opens the direct message screen with the
 * match attached. The fetch runs in the fragment's view lifecycle scope with exceptions ignored,
 * and only a successful response changes the card. A preview reply shows the blurred picture and
 * the teaser, while a full reply inside its time window shows the photo, name and age. Each path
 * replaces the fragment's scrollRunnable and posts it on the card container.
 */
package app.chat

import android.content.Intent
import android.view.View
import app.async.ExceptionHandlers
import app.core.AppScope
import app.core.BaseUrlProvider
import app.core.getViewLifecycleScope
import logging.AppLog
import api.Subscription
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.ModelMatchOfTheDay
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatsFragment
import de.tallator.bibflirt.ui.dm.DirectMessageActivity
import kotlinx.coroutines.launch
import shared.setMotd
import retrofit2.Response

class MatchOfTheDayClick(
    private val fragment: ChatsFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {

        // matchOfTheDay must already be set when the card is tapped, because the non-null
        // assertion throws otherwise.
        if (fragment.matchOfTheDay!!.is_preview) {
            fragment.getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
                val response: Response<ModelMatchOfTheDay> = MyRetrofit.api
                    .getMatchOfTheDay(1)
                if (response.isSuccessful) {

                    val matchOfTheDay = response.body()!!
                    // The reply can still be a preview, in which case the card stays blurred and
                    // shows only the teaser.
                    if (matchOfTheDay.is_preview) {
                        fragment.matchOfTheDay = matchOfTheDay
                        val blockableViewsValue = fragment.blockableViews
                        for (view in blockableViewsValue) {
                            view.visibility = View.VISIBLE
                        }

                        fragment.binding!!.motdIv.load(
                            BaseUrlProvider
                                .parseUrl(fragment.matchOfTheDay!!.picture_blurred)
                        )

                        fragment.binding!!.motdHintTv.visibility = View.GONE
                        fragment.binding!!.motdDetails.visibility = View.GONE

                        fragment.binding!!.motdTitleTv.text = try {
                            // Each stopwatch character gets an emoji variation selector appended.
                            // A null teaser_text throws here, the exception is logged, and the
                            // text is then set from that same null value.
                            fragment.matchOfTheDay!!.teaser_text!!.replace("\u23f1", "\u23f1\ufe0f")
                        } catch (ex: Exception) {
                            AppLog.e(null, ex)
                            fragment.matchOfTheDay!!.teaser_text
                        }

                        fragment.binding!!.motdTitleTv.isSelected = true

                        fragment.scrollRunnable = MatchRevealRunnable(
                            fragment,
                        )

                        fragment.binding!!.motdContainer.post(fragment.scrollRunnable)

                    } else {

                        fragment.matchOfTheDay = matchOfTheDay
                        // Both timestamps are compared in seconds. The card is filled only when
                        // created_at < now < valid_until, for example created at 100, valid until
                        // 200 and now 150. Outside that window nothing is drawn, but matchOfTheDay
                        // has already been replaced.
                        if (fragment.matchOfTheDay!!.valid_until > System.currentTimeMillis() / 1000 &&
                            fragment.matchOfTheDay!!.created_at < System.currentTimeMillis() / 1000
                        ) {
                            val showBadge = fragment.matchOfTheDay!!.seen.not()
                            // The badge update runs on the app-wide scope rather than the view's
                            // scope, and the badge is shown only when the match is unseen.
                            AppScope.scope.launch { setMotd(showBadge) }

                            val blockableViewsValue = fragment.blockableViews
                            for (view in blockableViewsValue) {
                                view.visibility = View.VISIBLE
                            }
                            fragment.binding!!.motdIv.load(
                                BaseUrlProvider
                                    .parseUrl(
                                        fragment
                                            .matchOfTheDay!!
                                            .profile_picture
                                    )
                            )
                            // The hint becomes GONE once motd_seen_count reaches 3 or more; for
                            // lower counts it stays visible and is marked selected.
                            if (Subscription.getUserPrefs().getInt("motd_seen_count", 0) > 2) {
                                fragment.binding!!.motdHintTv.visibility = View.GONE
                            } else {
                                fragment.binding!!.motdHintTv.isSelected = true
                            }
                            // The age is appended only when it falls in 18..80, so an age of 17 or
                            // 0 leaves just the first name.
                            fragment.binding!!.motdTitleTv.text = if (fragment.matchOfTheDay!!.age in 18..80) {
                                fragment.context!!.getString(
                                    R.string.misc_comma_int,
                                    fragment.matchOfTheDay!!.firstname,
                                    fragment.matchOfTheDay!!.age
                                )
                            } else {
                                fragment.matchOfTheDay!!.firstname
                            }

                            fragment.scrollRunnable = MatchCountdownRunnable(
                                fragment,
                            )
                            fragment.binding!!.motdContainer.post(fragment.scrollRunnable)
                        }
                    }
                }
            }
        } else {
            // For a non-preview match, the whole match object travels as the motd extra, and the
            // launch goes through the fragment's profileActivityLauncher.
            val intent = Intent(view.context, DirectMessageActivity::class.java)
            intent.putExtra("is_motd", true)
            intent.putExtra("motd", fragment.matchOfTheDay!!)
            fragment.profileActivityLauncher.launch(intent)
        }
    }
}
