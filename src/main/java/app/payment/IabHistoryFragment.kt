package app.payment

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
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.async.ExceptionHandlers
import app.base.BaseFragment
import app.core.BaseUrlProvider
import app.core.TimeFormatter
import app.core.getViewLifecycleScope
import app.event.CreditBalanceEvent
import shared.resolveColorAttr
import api.getUserPrefs
import coil.load
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.CellIabRowBinding
import de.tallator.bibflirt.databinding.FragmentIabHistoryBinding
import de.tallator.bibflirt.models.payment.ModelPaymentTransactions.History
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.utils.viewBinding
import java.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Lists credit transactions from the server and reloads them on pull-to-refresh, since this
 * fragment is the refresh listener.
 */
class IabHistoryFragment : BaseFragment(R.layout.fragment_iab_history), SwipeRefreshLayout.OnRefreshListener {

    private val binding by viewBinding(FragmentIabHistoryBinding::bind)

    override fun onRefresh() {
        startFetchTransactions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.srl.setOnRefreshListener(this)
        // The refresh spinner alternates between the pink resource colour and the theme's primary
        // colour.
        val pinkColor = ContextCompat.getColor(context!!, R.color.spotted_pink)
        // -1 is the "not found" fallback, so a theme without colorPrimary fails here at once
        // instead of showing a wrong colour.
        val primaryColor = resolveColorAttr(context!!, R.attr.colorPrimary, -1)
        if (primaryColor == -1) {
            throw IllegalStateException("colorPrimary could not be loaded")
        }
        binding.srl.setColorSchemeColors(pinkColor, primaryColor)
        startFetchTransactions()
    }

    private fun startFetchTransactions() {
        getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
            // Turned on here, not by the swipe gesture alone, so the first load in onViewCreated
            // also shows the spinner.
            binding.srl.isRefreshing = true

            // A null body leaves the current list and stored balance unchanged, and no balance
            // event is posted.
            try {
                MyRetrofit.api.getPaymentTransactions().body()?.also { data ->
                    binding.list.adapter = AdapterIab(activity!!, data.history)

                    // edit {} applies the change, which updates the in-memory prefs at once, so the
                    // read below already sees the new balance.
                    getUserPrefs().edit {
                        putInt("credits", data.balance)
                    }
                    val prefs = getUserPrefs()
                    // The price is not in the response, so the last stored value is sent with the new
                    // balance, or 0 if none was ever stored.
                    EventBus.getDefault().post(
                        CreditBalanceEvent(prefs.getInt("credits", 0), prefs.getInt("direct_msg_price", 0))
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                binding.srl.isRefreshing = false
                throw e
            }
            // Reached after a null body as well as after a successful update.
            binding.srl.isRefreshing = false
        }
    }

    /**
     * Binds one history entry per row. Rows follow the order of the list as given.
     */
    class AdapterIab(private val context: FragmentActivity, private val history: List<History>) : BaseAdapter() {
        /**
         * Same -1 check as the fragment, because this adapter resolves the theme colour on its
         * own.
         */
        private val primaryColor = resolveColorAttr(context, R.attr.colorPrimary, -1).also {
            if (it == -1) {
                throw IllegalStateException("colorPrimary could not be loaded")
            }
        }

        private val redColor = ContextCompat.getColor(context, R.color.spotted_red)

        init {
            history.reversed()
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        override fun getCount(): Int {
            return history.size
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         * data set.
         * @return The data at the specified position.
         */
        override fun getItem(position: Int): Any {
            return history[position]
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        override fun getItemId(position: Int): Long {
            // Ids are positions, so they are not stable across a reload with a different history.
            return position.toLong()
        }

        /**
         * Get a View that displays the data at the specified position in the data set. You can either
         * create a View manually or inflate it from an XML layout file. When the View is inflated, the
         * parent View (GridView, ListView...) will apply layout parameters using the layout
         * parameters provided by the ListAdapter's [.getViewTypeCount] and
         * [.getItemViewType] methods.
         *
         * @param position The position of the item within the adapter's data set of the item whose view
         * we want.
         * @param convertView The old view to reuse, if possible. Note: You should check that this view
         * is non-null and of an appropriate type before using. If it is not possible to convert
         * this view to display the correct data, this method can create a new view.
         * @param parent The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolderHistory
            // A new row's holder stores itself in the root tag, so a recycled row can fetch it
            // back below.
            if (convertView == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.cell_iab_row, parent, false)
                holder = ViewHolderHistory(CellIabRowBinding.bind(view))
            } else {
                holder = convertView.tag as ViewHolderHistory
            }

            val item = history[position]
            // Unknown types show the raw type as title
            var title: String? = item.type
            var ss: SpannableString? = null

            // Both images are hidden first so a recycled row never keeps the image of its previous
            // type. Each known type then shows exactly one.
            holder.binding.image.visibility = View.GONE
            holder.binding.squareIv.visibility = View.GONE

            // A type not listed leaves ss null and both images hidden.
            when (item.type) {
                "payment" -> {
                    // A payment is shown as a credit: positive format in bold primary colour, with
                    // the square image.
                    ss = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            item.amount
                        )
                    )
                    ss.setSpan(ForegroundColorSpan(primaryColor), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(R.string.activity_iab_type_payment)
                    holder.binding.squareIv.load(BaseUrlProvider.parseUrl(item.image))
                    holder.binding.squareIv.visibility = View.VISIBLE
                }
                "direct" -> {
                    // A direct message is the only debit: negative format in bold red, with the
                    // other user's picture in the non-square image view.
                    ss = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_neg,
                            item.amount
                        )
                    )
                    ss.setSpan(ForegroundColorSpan(redColor), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(R.string.activity_iab_type_direct, item.target_user_name)
                    holder.binding.image.load(BaseUrlProvider.parseUrl(item.image))
                    holder.binding.image.visibility = View.VISIBLE
                }
                "registration" -> {
                    // Registration, referral, daily login and flirt message all use the same bold
                    // primary-coloured positive format as a payment.
                    ss = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            item.amount
                        )
                    )
                    ss.setSpan(ForegroundColorSpan(primaryColor), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title =
                        context.resources.getString(R.string.activity_iab_type_registration, item.target_user_name)
                    holder.binding.squareIv.load(BaseUrlProvider.parseUrl(item.image))
                    holder.binding.squareIv.visibility = View.VISIBLE
                }
                "referral" -> {
                    ss = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            item.amount
                        )
                    )
                    ss.setSpan(ForegroundColorSpan(primaryColor), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(R.string.activity_iab_type_referral, item.target_user_name)
                    holder.binding.squareIv.load(BaseUrlProvider.parseUrl(item.image))
                    holder.binding.squareIv.visibility = View.VISIBLE
                }
                "daily_login" -> {
                    ss = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            item.amount
                        )
                    )
                    ss.setSpan(ForegroundColorSpan(primaryColor), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(R.string.activity_iab_type_daily_login, item.target_user_name)
                    holder.binding.squareIv.load(BaseUrlProvider.parseUrl(item.image))
                    holder.binding.squareIv.visibility = View.VISIBLE
                }
                "create_flirtmessage" -> {
                    ss = SpannableString(
                        context.resources.getString(
                            R.string.activity_iab_creditbalance_change_pos,
                            item.amount
                        )
                    )
                    ss.setSpan(ForegroundColorSpan(primaryColor), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(StyleSpan(Typeface.BOLD), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = context.resources.getString(
                        R.string.activity_iab_type_create_flirtmessage,
                        item.target_user_name
                    )
                    holder.binding.squareIv.load(BaseUrlProvider.parseUrl(item.image))
                    holder.binding.squareIv.visibility = View.VISIBLE
                }
            }

            holder.binding.titleTv.text = title
            // For an unknown type ss is null, so the message shows only the separator and date
            // appended below.
            holder.binding.message.text = ss
            // The date is in seconds and is turned into milliseconds. For example, 60 becomes
            // 60000. The Long literal keeps the product in Long.
            holder.binding.message.append(" · " + TimeFormatter.mediumDateTimeFormatter.value.format(Instant.ofEpochMilli(item.date * 1000L)))

            return holder.binding.root
        }

        /**
         * Tags the root with this holder for reuse. image2 is never used by this adapter, so it is
         * hidden once, when the row is created.
         */
        class ViewHolderHistory(val binding: CellIabRowBinding) {
            init {
                binding.root.tag = this
                binding.image2.visibility = View.GONE
            }
        }
    }
}
