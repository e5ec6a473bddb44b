/*
 * Shows the user's credit transaction history in a pull-to-refresh list. The fragment fetches the
 * transactions on view creation and on each swipe, wraps the returned history in AdapterIab,
 * stores the balance in preferences and posts a CreditsEvent carrying that balance and the direct
 * message price. The adapter maps each entry's type to a title, a colored amount line with a
 * timestamp, and one of two image views, reusing row views through a holder kept in the view tag.
 * The refresh indicator is switched on before the request and off after it, whether or not data
 * arrived.
 */
package app.payments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.CellIabRowBinding
import app.binding.FragmentIabHistoryBinding
import pusher.AppConfig
import app.events.CreditsEvent
import de.tallator.bibflirt.utils.viewBinding
import app.ui.base.LoggingFragment
import app.util.ApiUrls
import app.util.TimeFormatter
import coil.load
import com.google.android.material.color.MaterialColors
import de.tallator.bibflirt.R
import de.tallator.bibflirt.models.payment.ModelPaymentTransactions
import de.tallator.bibflirt.network.MyRetrofit
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Implements OnRefreshListener itself so it can register as the listener of its own
 * SwipeRefreshLayout.
 */
class IabHistoryFragment : LoggingFragment(R.layout.fragment_iab_history),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rows come from history in the order the list holds it, and positions index that list
     * directly.
     */
    class AdapterIab(
        activity: FragmentActivity,
        private val history: List<ModelPaymentTransactions.History>
    ) : BaseAdapter() {
        private val context: Context = activity
        /**
         * Resolved once per adapter from the activity theme; -1 is the fallback MaterialColors
         * returns when the attribute can't be resolved, and check then throws
         * IllegalStateException, failing construction.
         */
        private val primaryColor = MaterialColors.getColor(activity, R.attr.colorPrimary, -1).also {
            check(it != -1) { "colorPrimary could not be loaded" }
        }
        /**
         * Color for debit amounts; credit amounts use primaryColor.
         */
        private val redColor = ContextCompat.getColor(activity, R.color.spotted_red)

        init {
            history.reversed()
        }

        override fun getCount() = history.size
        override fun getItem(i: Int) = history[i]
        /**
         * Ids are just positions, so they don't stay stable when the list is replaced.
         */
        override fun getItemId(i: Int) = i.toLong()

        @SuppressLint("SetTextI18n")
        override fun getView(i: Int, view: View?, parent: ViewGroup): View {
            val holder: ViewHolderHistory
            if (view == null) {
                val vi = context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                holder = ViewHolderHistory(CellIabRowBinding.inflate(vi, parent, false))
            } else {
                holder = view.tag as ViewHolderHistory
            }

            // Shadows the list field with the entry for this position.
            val history = history[i]

            var title: String?
            var creditsChanged: SpannableString? = null
            // Both image views are hidden first because a recycled row may still show the previous
            // entry's image; each known type then makes exactly one visible.
            holder.binding.image.visibility = View.GONE
            holder.binding.squareIv.visibility = View.GONE

            // "direct" is the only debit: negative string, red color, round image. Every other
            // known type is a credit in primaryColor with the square image. For amount 50 the
            // amount string resource is formatted with 50 as its argument.
            when (history.type) {
                "registration" -> {
                    val urlString = ApiUrls.resolveUrl(history.image)

                    creditsChanged = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            *arrayOf(history.amount)
                        )
                    )
                    creditsChanged.setSpan(ForegroundColorSpan(primaryColor), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    creditsChanged.setSpan(StyleSpan(Typeface.BOLD), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(
                        R.string.activity_iab_type_registration,
                        *arrayOf(history.target_user_name)
                    )

                    holder.binding.squareIv.load(urlString)
                    holder.binding.squareIv.visibility = View.VISIBLE
                }

                "direct" -> {
                    val urlString = ApiUrls.resolveUrl(history.image)

                    creditsChanged = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_neg,
                            *arrayOf(history.amount)
                        )
                    )
                    creditsChanged.setSpan(ForegroundColorSpan(redColor), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    creditsChanged.setSpan(StyleSpan(Typeface.BOLD), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(
                        R.string.activity_iab_type_direct,
                        *arrayOf(history.target_user_name)
                    )

                    holder.binding.image.load(urlString)
                    holder.binding.image.visibility = View.VISIBLE
                }

                "payment" -> {
                    val urlString = ApiUrls.resolveUrl(history.image)

                    creditsChanged = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            *arrayOf(history.amount)
                        )
                    )
                    creditsChanged.setSpan(ForegroundColorSpan(primaryColor), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    creditsChanged.setSpan(StyleSpan(Typeface.BOLD), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The payment title takes no argument, unlike the other types, which insert
                    // target_user_name.
                    title = context.resources.getString(R.string.activity_iab_type_payment)

                    holder.binding.squareIv.load(urlString)
                    holder.binding.squareIv.visibility = View.VISIBLE
                }

                "referral" -> {
                    val urlString = ApiUrls.resolveUrl(history.image)

                    creditsChanged = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            *arrayOf(history.amount)
                        )
                    )
                    creditsChanged.setSpan(ForegroundColorSpan(primaryColor), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    creditsChanged.setSpan(StyleSpan(Typeface.BOLD), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(
                        R.string.activity_iab_type_referral,
                        *arrayOf(history.target_user_name)
                    )

                    holder.binding.squareIv.load(urlString)
                    holder.binding.squareIv.visibility = View.VISIBLE
                }

                "daily_login" -> {
                    val urlString = ApiUrls.resolveUrl(history.image)

                    creditsChanged = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            *arrayOf(history.amount)
                        )
                    )
                    creditsChanged.setSpan(ForegroundColorSpan(primaryColor), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    creditsChanged.setSpan(StyleSpan(Typeface.BOLD), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(
                        R.string.activity_iab_type_daily_login,
                        *arrayOf(history.target_user_name)
                    )

                    holder.binding.squareIv.load(urlString)
                    holder.binding.squareIv.visibility = View.VISIBLE
                }

                "create_flirtmessage" -> {
                    val urlString = ApiUrls.resolveUrl(history.image)

                    creditsChanged = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            *arrayOf(history.amount)
                        )
                    )
                    creditsChanged.setSpan(ForegroundColorSpan(primaryColor), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    creditsChanged.setSpan(StyleSpan(Typeface.BOLD), 0, creditsChanged.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(
                        R.string.activity_iab_type_create_flirtmessage,
                        *arrayOf(history.target_user_name)
                    )

                    holder.binding.squareIv.load(urlString)
                    holder.binding.squareIv.visibility = View.VISIBLE
                }

                // unknown types show the raw type as title
                else -> title = history.type
            }

            // For an unknown type creditsChanged stays null, so message is cleared and holds only
            // the separator and time appended below.
            holder.binding.titleTv.text = title
            holder.binding.message.text = creditsChanged
            // date is in seconds; multiplying by 1000L gives milliseconds as a Long, e.g.
            // 1_700_000_000 becomes 1_700_000_000_000, without Int overflow.
            holder.binding.message.append(
                " \u00b7 " + TimeFormatter.mediumDateTimeFormatter.value.format(
                    Instant.ofEpochMilli(history.date * 1000L)
                )
            )
            return holder.binding.root
        }

        /**
         * Stores itself in the root tag so getView can recover it on reuse; image2 is hidden once
         * here because no branch of getView ever shows it.
         */
        class ViewHolderHistory(val binding: CellIabRowBinding) {
            init {
                binding.root.tag = this
                binding.image2.visibility = View.GONE
            }

        }

    }

    /**
     * Bound lazily from the fragment's view, so it may only be read between onViewCreated and view
     * destruction.
     */
    private val binding by viewBinding(FragmentIabHistoryBinding::bind)

    /**
     * Called by the swipe gesture; the indicator is already showing, and startFetchTransactions
     * sets it again.
     */
    override fun onRefresh() {
        startFetchTransactions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be registered before the first swipe or onRefresh never runs.
        binding.srl.setOnRefreshListener(this)

        // The spinner cycles pink and the theme's primary color; the check throws if the primary
        // color can't be resolved.
        binding.srl.setColorSchemeColors(
            ContextCompat.getColor(context!!, R.color.spotted_pink),
            MaterialColors.getColor(context!!, R.attr.colorPrimary, -1)
                .also { check(it != -1) { "colorPrimary could not be loaded" } }
        )

        // Loads the first page without waiting for a swipe.
        startFetchTransactions()
    }

    /**
     * Each call launches an independent coroutine on the main thread, so views can be touched
     * directly before and after the request.
     */
    fun startFetchTransactions() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.srl.isRefreshing = true

            // A network exception is treated like a response without a body: it skips the update,
            // and the indicator is still cleared.
            val info = try {
                // Only IOException is turned into null; a response whose body is null, such as an
                // error response, leads to the same result.
                MyRetrofit.api.getPaymentTransactions()
                    .body()
            } catch (e: IOException) {
                null
            }
            if (info != null) {
                val history = info.history
                // A new adapter replaces the old one on every successful fetch instead of updating
                // it in place.
                binding.list.adapter = AdapterIab(activity!!, history)

                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so the read just below already sees info.balance.
                val prefs = AppConfig.preferences.edit()
                prefs.putInt("credits", info.balance)
                prefs.apply()

                val cur = AppConfig.preferences.getInt("credits", 0)
                // Defaults to 0 when no price has been stored yet.
                val price = AppConfig.preferences.getInt("direct_msg_price", 0)
                // Subscribers receive the new balance and the stored price together.
                EventBus.getDefault().post(CreditsEvent(cur, price))
            }
            // Runs on both the success and the null path, so the spinner never stays on after a
            // request that returned or failed with IOException.
            binding.srl.isRefreshing = false
        }
    }
}
