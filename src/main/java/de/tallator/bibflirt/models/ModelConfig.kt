/*
 * Holds the app's server-driven settings as one mutable object with a default for every field,
 * grouped into nested value types for tracking, push, ads, split tests, payment strategies and
 * offboarding reasons. update overwrites each field from a newly received instance, so code
 * holding the existing reference sees the new values. The free-week logic keeps its state in user
 * preferences rather than in this object. freeWeekStart resets the message count and stamps the
 * start time, incDmCount and freeWeekUnlock change that state, and freeWeekOfferLimitReached reads
 * it against free_week_message_limit.
 */
package de.tallator.bibflirt.models

import androidx.core.content.edit
import java.time.Duration
import java.time.Instant
import pusher.AppConfig

/**
 * Fields are var so that update can replace them in place; each default applies whenever a value
 * is absent at construction.
 */
data class ModelConfig(
    var start_screen: String = "",
    var introPosition: Int = 1,
    var showTimesInvite: Int = 0,
    var flirt_length: Int = 100,
    var djv_length: Int = 100,
    var tracking: Tracking = Tracking(),
    var pusher: Pusher = Pusher(),
    var bodyarts: List<Translation> = listOf(),
    var android_latest_app_version: Int = 0,
    var offers: Int = 0,
    var offer_delay: Int = 0,
    var split_group: SplitGroup = SplitGroup(),
    var ceil_prices: Boolean = false,
    var ceil_prices_values: IntArray = intArrayOf(49, 99),
    var eltv: Int = 25,
    var wait_stream_add: Int = 720,
    var ads: Ads = Ads(),
    var motd_offer: Boolean = false,
    var subdomain: String = "android",
    var quickreplies: Map<String, String> = mapOf(),
    var quickreplies_match: Map<String, String> = mapOf(),
    var push_channels: Map<String, String> = mapOf(),
    var fb_app: FbApp = FbApp(),
    var boost_image: String? = null,
    var boost_position: Int = 1,
    var boost_highlight: Boolean = false,
    var visitor_details: Boolean = true,
    var email_registration: Boolean = false,
    var visitor_badge_days: Int = 30,
    var free_week_hour_limit: Int = 48,
    var free_week_message_limit: Int = 3,
    var used_free_week: Boolean = true,
    var popular_activated: Boolean = false,
    var disable_location_picker: Boolean = false,
    var accountkit_enabled: Boolean = false,
    var messages_before_reply: Int = 1,
    var payment_screen_strategies: List<PaymentScreenStrategy> = listOf(),
    var default_posts_stream: String? = null,
    var offboarding_dialog: List<OffboardReason> = arrayListOf(),
    var android_review_version: Int = 0
) {

    data class Tracking(
        val resethours: Int = 2,
        val minaccuracy: Int = 166,
        val maxrequests: Int = 500,
        val sendintervalminutes: Int = 20,
        val minutes: Int = 5,
        val meters: Int = 350
    )

    data class Pusher(
        val token: String = "",
        val app_id: String = "",
        val key: String = "",
        val secret: String = ""
    )

    data class FbApp(
        val app_id: String = "",
        val permissions: String = "",
        val permissions_alternative: String = ""
    ) {
        // Picks 'A' or 'B' at random once (or when "C" is stored) and keeps it.
        val permissionStrategy: String
            get() {
                // This is read from app preferences, unlike the free-week keys, which live in user
                // preferences.
                var strategy =
                    AppConfig.appPrefs().getString("permission_strategy", null)
                if (strategy == null || strategy == "C") {
                    // A custom getter without a backing field is not a constructor property, so it
                    // takes no part in equals, copy or update. It hits preferences on every read
                    // and writes only when the stored value is missing or "C".
                    strategy = (('A'..'B').random()).toString()
                    // With its default arguments, core-ktx edit finishes with apply(), so later
                    // reads see the value at once while the disk write happens asynchronously.
                    AppConfig.appPrefs().edit {
                        putString("permission_strategy", strategy)
                    }
                }
                return strategy
            }
    }

    data class SplitGroup(
        val credits_countdown: Int = 0,
        val credits_screen: Char = 'a',
        val photo_label: Char = 'a',
        val use_gps_screen: Char = 'a',
        val match_screen: Char = 'a',
        val benefits_hints: Boolean = false,
        val crowns: Boolean = true
    )

    data class Ads(
        val activated: Boolean = false,
        val ad_provider: Int = 0,
        val ad_places: Map<String, Boolean> = mapOf(),
        val fb_ad_places: Map<String, Int> = mapOf(),
        val fb_ad_placements: Map<String, String> = mapOf(),
        val spotted_ad_places: Map<String, Int> = mapOf()
    ) {
        companion object {
            const val PROVIDER_FACEBOOK = 1
            const val PROVIDER_SPOTTED = 2
        }
    }

    data class PaymentScreenStrategy(
        val name: String,
        val parameters: Parameters?
    ) {
        data class Parameters(
            val delay_seconds: Int,
            val initial_delay_seconds: Int,
            val interval: Int
        )
    }

    data class OffboardReason(
        val reason: String,
        val text: String,
        val feedback_text: String?
    )

    // The window is the stored start plus a fixed two hours. While that end still lies ahead, the
    // limit counts as reached once the count meets free_week_message_limit, unless the unlock flag
    // is set. Example: started 30 minutes ago, limit 3, count 3, not unlocked gives true, while
    // count 2 gives false. If no start is stored, epoch 0 plus two hours is long past, so the
    // result is false.
    fun freeWeekOfferLimitReached(): Boolean {
        val prefs = AppConfig.userPrefs()
        val freeWeekStart = Instant.ofEpochMilli(prefs.getLong("free_week_start", 0L)).plus(Duration.ofHours(2))
        return if (freeWeekStart.isAfter(Instant.now()))
            prefs.getInt("free_week_dm_count", 0) >= free_week_message_limit && !prefs.getBoolean("free_week_unlock", false)
        else
            false
    }

    // This does nothing unless the server sent used_free_week as false, since the default is true.
    // Removing the count makes the next incDmCount store 1, but any earlier free_week_unlock flag
    // stays set.
    fun freeWeekStart() {
        if (!used_free_week) {
            AppConfig.userPrefs().edit {
                remove("free_week_dm_count")
                putLong("free_week_start", System.currentTimeMillis())
            }
        }
    }

    companion object {
        /**
         * Being in the companion, this needs no config instance. It reads the current count,
         * treating a missing value as 0, and writes it back plus one.
         */
        fun incDmCount() {
            val sharedPrefs = AppConfig.userPrefs()
            sharedPrefs.edit {
                putInt("free_week_dm_count", sharedPrefs.getInt("free_week_dm_count", 0) + 1)
            }
        }

        /**
         * No method here clears this flag, so once set it keeps freeWeekOfferLimitReached false
         * for every later window.
         */
        fun freeWeekUnlock() {
            AppConfig.userPrefs().edit {
                putBoolean("free_week_unlock", true)
            }
        }
    }

    // Each constructor field is assigned, so a field added to the class must also be added here or
    // it keeps its old value. Nested objects, lists, maps and the IntArray are assigned by
    // reference, so this object and that share them afterwards.
    fun update(that: ModelConfig) {
        this.apply {
            start_screen = that.start_screen
            introPosition = that.introPosition
            showTimesInvite = that.showTimesInvite
            flirt_length = that.flirt_length
            djv_length = that.djv_length
            tracking = that.tracking
            pusher = that.pusher
            bodyarts = that.bodyarts
            android_latest_app_version = that.android_latest_app_version
            offers = that.offers
            offer_delay = that.offer_delay
            split_group = that.split_group
            ceil_prices = that.ceil_prices
            ceil_prices_values = that.ceil_prices_values
            eltv = that.eltv
            wait_stream_add = that.wait_stream_add
            ads = that.ads
            motd_offer = that.motd_offer
            subdomain = that.subdomain
            quickreplies = that.quickreplies
            quickreplies_match = that.quickreplies_match
            push_channels = that.push_channels
            fb_app = that.fb_app
            boost_image = that.boost_image
            boost_position = that.boost_position
            boost_highlight = that.boost_highlight
            visitor_details = that.visitor_details
            email_registration = that.email_registration
            visitor_badge_days = that.visitor_badge_days
            free_week_hour_limit = that.free_week_hour_limit
            free_week_message_limit = that.free_week_message_limit
            used_free_week = that.used_free_week
            popular_activated = that.popular_activated
            disable_location_picker = that.disable_location_picker
            accountkit_enabled = that.accountkit_enabled
            messages_before_reply = that.messages_before_reply
            payment_screen_strategies = that.payment_screen_strategies
            default_posts_stream = that.default_posts_stream
            offboarding_dialog = that.offboarding_dialog
            android_review_version = that.android_review_version
        }
    }
}
