/*
 * Shows the user's credit transaction history in a pull-to-refresh list. When the view is created,
 * and again on each swipe, the fragment requests the transactions from the API, gives the history
 * to a list adapter, stores the returned balance in the user-info preferences and posts a
 * CreditBalanceEvent built from those preferences. Each request is tied to the view lifecycle
 * through the DESTROY_VIEW event, and the refresh spinner shows while it runs. The adapter sorts
 * the history once when it is built, then draws each row from its type string: a coloured bold
 * amount, a title for that type, an image in one of two image views, and the formatted date.
 */
package de.tallator.bibflirt.ui.payments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.trello.rxlifecycle3.android.FragmentEvent
import com.uber.autodispose.autoDisposable
import com.uber.autodispose.rxlifecycle3.RxLifecycleInterop
import de.tallator.bibflirt.R
import de.tallator.bibflirt.databinding.CellIabRowBinding
import de.tallator.bibflirt.databinding.FragmentIabHistoryBinding
import de.tallator.bibflirt.eventbus.CreditBalanceEvent
import de.tallator.bibflirt.glide.GlideRequests
import de.tallator.bibflirt.glide.ImageLoaderHost
import de.tallator.bibflirt.manager.Prefs
import de.tallator.bibflirt.models.payment.ModelPaymentTransactions.History
import de.tallator.bibflirt.network.MyRetrofit
import app.base.BaseFragment
import de.tallator.bibflirt.utils.TimeUtils
import de.tallator.bibflirt.utils.Urls
import de.tallator.bibflirt.utils.viewBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class IabHistoryFragment : BaseFragment(R.layout.fragment_iab_history), SwipeRefreshLayout.OnRefreshListener {
	private val binding by viewBinding(FragmentIabHistoryBinding::bind)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		with(binding) {
			// Registering the fragment here routes every swipe gesture to onRefresh, which reruns
			// the same fetch.
			srl.setOnRefreshListener(this@IabHistoryFragment)
			srl.setColorSchemeResources(R.color.spotted_pink, R.color.colorPrimary_500)
		}
		// Initial load. The spinner is switched on by the request itself, not here.
		startFetchTransactions()
	}

	override fun onEmpty() {
	}

	private fun startFetchTransactions() {
		// Returns early when the fragment is not attached, because the success handler relies on
		// activity!! being non-null.
		if (!isAdded) return

		// observeOn moves the handlers to the main thread, so binding and adapter work stays on
		// the UI thread. doFinally clears the spinner after success, error or disposal.
		// autoDisposable cancels the request at DESTROY_VIEW, so the callbacks do not touch the
		// binding after the view is gone.
		MyRetrofit.api.fetchTransactions()
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe { binding.srl.isRefreshing = true }
			.doFinally { binding.srl.isRefreshing = false }
			.autoDisposable(RxLifecycleInterop.from(this, FragmentEvent.DESTROY_VIEW))
			.subscribe({ response ->
				val history = response.history
				// Each fetch builds a new adapter, which replaces the whole list. The adapter
				// sorts the response's list in place.
				binding.list.adapter = AdapterIab(activity!!, history)

				// store data
				with(Prefs.PrefUserInfo.edit()) {
					// The event below reads "credits" back from the preferences right after
					// apply(). It pairs that value with "direct_msg_price", which falls back to 0
					// if it was never stored.
					putInt("credits", response.balance)
					apply()
				}
				// send broadcast
				EventBus.getDefault().post(
					CreditBalanceEvent(
						Prefs.PrefUserInfo.getInt("credits", 0),
						Prefs.PrefUserInfo.getInt("direct_msg_price", 0)
					)
				)

			}) { throwable -> Timber.e(throwable) }
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onRefresh() {
		startFetchTransactions()
	}

	/**
	 * A ListView adapter over the fetched history. It keeps the list it is given, so sorting it
	 * also changes the caller's list.
	 */
	class AdapterIab(
		activity: FragmentActivity,
		private val history: MutableList<History>
	) : BaseAdapter() {
		/**
		 * The hosting activity must implement ImageLoaderHost. Otherwise this cast throws while
		 * the adapter is being built.
		 */
		private val imageLoader: GlideRequests = (activity as ImageLoaderHost).glideRequests
		private val context: Context = activity
		private val activeColor: Int = ContextCompat.getColor(activity, R.color.colorPrimary_500)
		private val redColor: Int = ContextCompat.getColor(activity, R.color.spotted_red)

		init {
			// Sorts by History's natural ordering. A list with zero or one entries is left as it
			// is.
			if (history.size > 1) Collections.sort(history)
		}

		override fun getCount(): Int {
			return this.history.size
		}

		override fun getItem(position: Int): Any {
			return this.history[position]
		}

		override fun getItemId(position: Int): Long {
			// Row ids are positions, so an id identifies a slot, not a transaction.
			return position.toLong()
		}

		/**
		 * Recycled rows reuse the holder stored in the view's tag. A new inflation creates a
		 * holder and attaches it.
		 */
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val view: View
			val holder: ViewHolderHistory
			if (convertView != null) {
				view = convertView
				holder = convertView.tag as ViewHolderHistory

			} else {
				view = LayoutInflater.from(context).inflate(R.layout.cell_iab_row, parent, false)
				holder = ViewHolderHistory(view)
				view.tag = holder
			}

			val item = this.history[position]

			val type = item.type
			// Both values are set per type below. For a type not listed, message stays null and
			// the title is the raw type string.
			var message: Spannable? = null
			// unknown types show the raw type as title
			var title: String? = type

			// Rows are recycled, so both image views are hidden first. Each known type then shows
			// exactly one of them, and an unknown type shows none.
			holder.binding.image.visibility = View.GONE
			holder.binding.squareIv.visibility = View.GONE
			when (type) {
				"direct" -> {
					// "direct" is the only type that uses the negative-change string in red and
					// the round image view. Every other known type uses the positive string in
					// activeColor and squareIv.
					val direct = context.getString(R.string.activity_iab_creditbalance_change_neg, item.amount)
					message = SpannableString(direct)
					message.setSpan(ForegroundColorSpan(redColor), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					message.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					title = context.getString(R.string.activity_iab_type_direct, item.target_user_name)
					val images = Urls.resolveUrl(item.image)
					imageLoader.load(images).into(holder.binding.image)
					holder.binding.image.visibility = View.VISIBLE
				}
				"registration" -> {
					val amount = context.getString(R.string.activity_iab_creditbalance_change_pos, item.amount)
					message = SpannableString(amount)
					message.setSpan(ForegroundColorSpan(activeColor), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					message.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					title = context.getString(R.string.activity_iab_type_registration, item.target_user_name)
					imageLoader.load(Urls.resolveUrl(item.image)).into(holder.binding.squareIv)
					holder.binding.squareIv.visibility = View.VISIBLE
				}
				"referral" -> {
					val rest = context.getString(R.string.activity_iab_creditbalance_change_pos, item.amount)
					message = SpannableString(rest)
					message.setSpan(ForegroundColorSpan(activeColor), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					message.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					title = context.getString(R.string.activity_iab_type_referral, item.target_user_name)
					imageLoader.load(Urls.resolveUrl(item.image)).into(holder.binding.squareIv)
					holder.binding.squareIv.visibility = View.VISIBLE
				}
				"daily_login" -> {
					val rest = context.getString(R.string.activity_iab_creditbalance_change_pos, item.amount)
					message = SpannableString(rest)
					message.setSpan(ForegroundColorSpan(activeColor), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					message.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					title = context.getString(R.string.activity_iab_type_daily_login, item.target_user_name)
					imageLoader.load(Urls.resolveUrl(item.image)).into(holder.binding.squareIv)
					holder.binding.squareIv.visibility = View.VISIBLE
				}
				"create_flirtmessage" -> {
					val rest = context.getString(R.string.activity_iab_creditbalance_change_pos, item.amount)
					message = SpannableString(rest)
					message.setSpan(ForegroundColorSpan(activeColor), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					message.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					title = context.getString(R.string.activity_iab_type_create_flirtmessage, item.target_user_name)
					imageLoader.load(Urls.resolveUrl(item.image)).into(holder.binding.squareIv)
					holder.binding.squareIv.visibility = View.VISIBLE
				}
				"payment" -> {
					val credit = context.getString(R.string.activity_iab_creditbalance_change_pos, item.amount)
					message = SpannableString(credit)
					message.setSpan(ForegroundColorSpan(activeColor), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					message.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					// The payment title is the only one formatted without the target user name.
					title = context.getString(R.string.activity_iab_type_payment)
					imageLoader.load(Urls.resolveUrl(item.image)).into(holder.binding.squareIv)
					holder.binding.squareIv.visibility = View.VISIBLE
				}
			}

			// A null message displays as empty text, so an unknown type's row shows only the
			// separator and the date.
			holder.binding.titleTv.setText(title)
			holder.binding.message.setText(message)
			// item.date is treated as seconds and converted to milliseconds as a Long. For
			// example, 1,500,000,000 becomes 1,500,000,000,000 ms. The flags show date, time and
			// year in abbreviated form.
			holder.binding.message.append(
				" · " + DateUtils.formatDateTime(
					TimeUtils.context,
					item.date * 1000L,
					DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_ALL
				)
			)

			return view
		}

		/**
		 * Created once per inflated row. image2 is hidden here and is never shown again by this
		 * adapter.
		 */
		class ViewHolderHistory internal constructor(view: View) {
			val binding = CellIabRowBinding.bind(view)

			init {
				this.binding.image2.visibility = View.GONE
			}
		}
	}
}
