/*
 * Builds the screen for sending one direct message to another user and handles what the server
 * answers. onViewCreated reads the target from fragment arguments or the activity intent: a stored
 * Realm entry found by uri, a bare user id, or a match of the day. It then either renders right
 * away or starts a coroutine that fetches the missing data. sendDirectMessage posts the text and
 * branches on the HTTP status: it shows a dialog, opens the paywall, opens the chat or closes the
 * screen. isSubscribed is read at view creation and then follows SubscriptionEvents while the
 * fragment is started, and it decides which dialog or next screen is shown.
 */
package de.tallator.bibflirt.ui.dm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.dialog.DialogShower
import coil.load
import coil.request.SuccessResult
import coil.result
import com.evernote.android.state.State
import de.tallator.bibflirt.R
import de.tallator.bibflirt.counters.models.CountersErrorBody
import de.tallator.bibflirt.databinding.FragmentDirectMessageBinding
import app.binding.ProgressDialogBinding
import de.tallator.bibflirt.models.ModelConfig
import de.tallator.bibflirt.models.ModelMatchOfTheDay
import de.tallator.bibflirt.models.ModelProfile
import de.tallator.bibflirt.models.Sex
import de.tallator.bibflirt.models.bySex
import de.tallator.bibflirt.models.hyperlocal.ModelHyperDejavu
import de.tallator.bibflirt.models.payment.ModelDirectMsgAnswer
import de.tallator.bibflirt.models.payment.ModelDirectMsgPost
import de.tallator.bibflirt.network.MyRetrofit
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.dialogs.GeneralDialogFragment
import de.tallator.bibflirt.ui.payments.IabActivity
import de.tallator.bibflirt.ui.profile.other.OtherProfileActivity
import de.tallator.bibflirt.utils.viewBinding
import app.directmessage.CheckSubscriptionAndSendCoroutine
import app.directmessage.CloseActivityAction
import app.directmessage.DirectMessageFragmentBase
import app.directmessage.FetchMotdCoroutine
import app.directmessage.FetchProfileCoroutine
import app.directmessage.FinishIfAliveAction
import app.directmessage.OpenDefaultScreenClickHandler
import app.directmessage.OpenDefaultScreenTapHandler
import app.directmessage.PaymentLaunchAction
import app.directmessage.SendButtonTextWatcher
import app.directmessage.SendClickHandler
import app.directmessage.SplitGroupClickHandler
import app.directmessage.SplitGroupTapHandler
import app.analytics2.Analytics
import api.Subscription
import app.async.ExceptionHandlers
import app.core.AppContextHolder
import app.core.BlurTransformation
import app.core.DebouncedClickListener2
import app.core.IntentExtras
import app.core.BaseUrlProvider
import app.core.RealmHolder
import app.core.ToastFactory
import app.core.dismissSafely
import app.core.isActiveFragment
import app.core.openReader
import app.core.toArrayList
import app.core.getViewLifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.tallator.bibflirt.utils.Utils
import app.event.SubscriptionEvent
import shared.resolveColorAttr
import app.json.JsonDecoder
import logging.AppLog
import app.payment.ConsumableType
import app.payment.PaywallSource
import counters.BoostStatus
import io.realm.Realm
import io.realm.RealmObject
import java.net.HttpURLConnection
import java.util.Locale
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DirectMessageFragment : DirectMessageFragmentBase() {

    val binding: FragmentDirectMessageBinding by viewBinding(FragmentDirectMessageBinding::bind)

    /**
     * Assigned from RealmHolder in onViewCreated; sendDirectMessage writes the returned chat id
     * through it.
     */
    lateinit var realm: Realm
    /**
     * lateinit: reading it before it is assigned throws UninitializedPropertyAccessException, so
     * any path that uses it must run after it is set.
     */
    lateinit var profile: ModelProfile
    /**
     * Only openNextScreen reads it here (motd_offer), so it has to be assigned before the paywall
     * branch runs.
     */
    lateinit var config: ModelConfig
    /**
     * Either the managed Realm entry matched by uri or an object built from the match of the day;
     * most methods dereference it with !!, so it must be set before they run.
     */
    var hyperDejavu: ModelHyperDejavu? = null
    var matchOfTheDay: ModelMatchOfTheDay? = null

    /**
     * True either for a passed match of the day or for an "is_motd" extra; it picks the analytics
     * source, the payment_for value and whether the DM count is raised.
     */
    var isMotd = false
    /**
     * The id sent to postDirectMessage; it stays 0 when no extras branch sets it.
     */
    var userId: Int = 0
    /**
     * Kept so the same dialog can be found by the isShowing check and later passed to
     * dismissSafely.
     */
    var loadingDialog: AlertDialog? = null
    var isSubscribed = false
    /**
     * Set only from the "extra_user_id" extras; it switches showHyperDejavu to the blurred-picture
     * layout.
     */
    var fromRedirect: Boolean = false

    @State
    var creditsPrior = 0

    @State
    var price = 0

    // Updates the remaining time of the match of the day every second
    val countdownRunnable: Runnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            // Stops the self-rescheduling loop once the fragment is no longer active, because
            // nothing else removes the posted callback.
            if (!this@DirectMessageFragment.isActiveFragment) {
                return
            }
            // valid_until is compared in seconds, so the milliseconds clock is divided by 1000
            // first.
            val duration = matchOfTheDay!!.valid_until - System.currentTimeMillis() / 1000
            // An expired match closes the whole activity instead of showing a negative time.
            if (duration < 0) {
                activity!!.finish()
                return
            }
            // Example: 3725 seconds left gives 3725/3600 = 1, (3725/60)%60 = 2 and 3725%60 = 5, so
            // the text is "1:02:05".
            binding.timeTv.text = String.format(Locale.getDefault(),
                "%d:%02d:%02d",
                (duration / 3600) % 60,
                (duration / 60) % 60,
                duration % 60)
            // Posting itself again on the same view keeps the countdown ticking about once per
            // second.
            binding.timeTv.postDelayed(this, 1000)
        }
    }

    /**
     * Suspends for the network call. Every outcome, including exceptions, ends with the loading
     * dialog dismissed. Exceptions are logged and their message is shown as a toast.
     */
    suspend fun sendDirectMessage() {
        val bundle = Bundle()
        // "first" while show_new_until is still ahead of the current time, otherwise "multiple".
        bundle.putString("seen_times", if (hyperDejavu!!.show_new_until > System.currentTimeMillis()) "first" else "multiple")
        bundle.putString("for_gender", hyperDejavu!!.gender)
        if (profile.hasId()) {
            bundle.putString("gender", profile.gender)
        }
        Analytics.logEvent(requireActivity(), "send_directmessage", bundle)
        // Opened before the request. If a dialog is already showing, no second one is stacked.
        showLoadingDialog(R.string.activity_direct_msg_dialog_2, activity!!)
        try {
            // Leading and trailing whitespace is trimmed from the typed text before it is posted.
            val response = MyRetrofit.api.postDirectMessage(userId, ModelDirectMsgPost(binding.editText.text.toString().trim()))
            // Read once: the answer and the limit flag below both come from the error body.
            val errorText = response.errorBody()?.string()
            val context = context!!
            // Without a body the error body is parsed as the answer instead
            val answer = response.body() ?: try {
                // Gson returns null for a null error text, so checkNotNull turns a missing body
                // into an exception. That exception is wrapped with the response text and then
                // reaches the outer catch, which shows it as a toast.
                checkNotNull(Utils.gson.fromJson(errorText, ModelDirectMsgAnswer::class.java))
            } catch (e: Throwable) {
                val message = try {
                    // The message contains the error text only when one was read. Otherwise it
                    // falls back to the response's own string.
                    if (errorText != null) "$response, $errorText" else response.toString()
                } catch (readError: Throwable) {
                    throw IllegalStateException("couldn't read error from response:$response", readError)
                }
                throw IllegalStateException(message, e)
            }
            when {
                // Success marks the activity result OK, shows the subscriber or upsell dialog, and
                // stores the chat id on the partner entry inside a Realm transaction.
                response.isSuccessful -> {
                    activity!!.setResult(Activity.RESULT_OK)
                    showResponseDialog()
                    realm.executeTransaction { hyperDejavu!!.chat_id = answer.chat }

                    // The boost counter is reset and then updated with the profile's old-benefit
                    // flag. One unit is consumed only when update reports that no such benefit is
                    // available.
                    BoostStatus.reset()
                    val hasOldSubscriptionBenefitsAvailable =
                        BoostStatus.update(profile.hasOldSubscriptionBenefitsAvailable == true)
                    if (!hasOldSubscriptionBenefitsAvailable) {
                        BoostStatus.consume()
                    }

                    // The cast requires the fragment's context to be a ContextWrapper. Otherwise a
                    // ClassCastException is thrown, which the outer catch turns into a toast.
                    IabActivity.PaymentLauncher.startPaymentFlow(context as ContextWrapper)
                    if (!isMotd) {
                        // Match-of-the-day messages do not raise the direct message count.
                        ModelConfig.incDmCount()
                    }
                }
                else -> {
                    // Every failure status makes the send button clickable again, so the user can
                    // retry.
                    binding.sendBtn.isClickable = true
                    when (response.code()) {
                        HttpURLConnection.HTTP_NOT_FOUND    -> {
                            // 404: the target no longer exists, so the screen shows a toast and
                            // then closes.
                            ToastFactory.makeToast(0,
                                AppContextHolder.get().resources.getText(R.string.activity_direct_msg_response_404))
                                .show()
                            activity!!.finish()
                        }

                        HttpURLConnection.HTTP_FORBIDDEN    -> {
                            // 403: when the decoded body flags limitReached, a boost is consumed
                            // and the paywall opens. Any other 403 only shows a toast and leaves
                            // the screen open.
                            val error = JsonDecoder().decode(CountersErrorBody::class.java, errorText)
                            if (error.limitReached == true) {
                                BoostStatus.consume()
                                openPaywall()
                            } else {
                                ToastFactory.makeToast(0,
                                    AppContextHolder.get().resources.getText(R.string.activity_direct_msg_response_403_b))
                                    .show()
                            }
                        }

                        // 401 and any status not listed below are left without a visible reaction
                        // beyond the loading dialog closing.
                        HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        }

                        HttpURLConnection.HTTP_MOVED_TEMP   -> {
                            // 302: a chat already exists, so the user is sent to ChatActivity with
                            // the chat id from the parsed answer and this screen closes.
                            ToastFactory.makeToast(0, context.resources.getString(
                                R.string.activity_direct_msg_response_302,
                                hyperDejavu!!.firstname))
                                .show()
                            val intent = Intent(context, ChatActivity::class.java)
                            intent.putExtra("chat_id", answer.chat)
                            startActivity(intent)
                            activity!!.finish()
                        }

                        HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                            // 500 behaves like 403 when limitReached is true. Otherwise it closes
                            // the screen instead of showing a toast.
                            val error = JsonDecoder().decode(CountersErrorBody::class.java, errorText)
                            if (error.limitReached == true) {
                                BoostStatus.consume()
                                openPaywall()
                            } else {
                                activity!!.finish()
                            }
                        }
                        else                                -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.error(null, e)
            ToastFactory.makeToast(0, e.localizedMessage).show()
        }
        // Reached after both the success path and any caught failure.
        dismissSafely(loadingDialog)
    }

    /**
     * Renders the match-of-the-day layout and needs matchOfTheDay set. Only the user's own picture
     * is optional: it is skipped when no path is stored.
     */
    fun showMotd() {
        binding.motdTitleTv.visibility = View.VISIBLE
        binding.motdCircleCenter.visibility = View.VISIBLE
        binding.motdHeart.visibility = View.VISIBLE
        binding.motdMyIv.visibility = View.VISIBLE
        binding.motdOtherIv.visibility = View.VISIBLE
        binding.timeTv.visibility = View.VISIBLE
        binding.motdSubtitleTv.visibility = View.VISIBLE
        binding.motdShowProfileBtn.visibility = View.VISIBLE
        binding.motdOtherIv.load(BaseUrlProvider.parseUrl(matchOfTheDay!!.profile_picture))
        val profilepicturepath = profile.profilepicturepath
        if (profilepicturepath != null) {
            binding.motdMyIv.load(BaseUrlProvider.parseUrl(profilepicturepath))
        }
        binding.motdTitleTv.text =
            context!!.resources.getString(R.string.motd_dm_subtitle, matchOfTheDay!!.firstname)
        val s = context!!.resources.getString(R.string.motd_title)
        // The motd title is wrapped in newlines and placed into the second subtitle, and that same
        // substring is then found and coloured.
        val sourceText = context!!.resources.getString(R.string.motd_dm_subtitle2,
            "\n".toString() + s + "\n")
        val f = SpannableString(sourceText).apply {
            // indexOf finds the first occurrence of the title, so the span covers exactly the
            // inserted title when the surrounding text does not contain it earlier.
            val start = sourceText.indexOf(s)
            val highlightColor = context!!.resolveColorAttr(R.attr.colorPrimary, -1)
            // -1 serves as the "not resolved" marker from resolveColorAttr, and it is turned into
            // an exception instead of a wrong colour.
            if (highlightColor == -1) {
                throw IllegalStateException("colorPrimary could not be loaded")
            }
            setSpan(ForegroundColorSpan(highlightColor),
                start,
                start + s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.motdSubtitleTv.text = f
        // Starts the countdown loop. countdownRunnable then reposts itself until the fragment is
        // inactive or the match expires.
        binding.timeTv.post(countdownRunnable)
    }

    /**
     * Renders a single partner picture. The redirect-only views are hidden first so that the
     * non-redirect branches never show them.
     */
    fun showHyperDejavu() {
        binding.image.visibility = View.VISIBLE
        binding.image.load(BaseUrlProvider.parseUrl(hyperDejavu!!.profile_picture))
        val sex = hyperDejavu!!.sex
        val f = hyperDejavu!!.firstname
        binding.fromRedirectTv.visibility = View.GONE
        binding.directViewProfileBtn.visibility = View.GONE
        binding.userInfoTv.visibility = View.GONE
        if (fromRedirect) {
            binding.fromRedirectTv.visibility = View.VISIBLE
            binding.pictureBlurred.visibility = View.VISIBLE
            binding.directViewProfileBtn.visibility = View.VISIBLE
            binding.userInfoTv.visibility = View.VISIBLE
            // The redirect text is picked from a string array by the partner's sex.
            binding.text.text = context!!.resources.getStringArray(
                R.array.activity_redirect_click_to_show_profile).bySex(
                sex)
            // MODULATE with neutral_60 darkens the blurred copy of the picture shown behind the
            // redirect text.
            binding.pictureBlurred.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(context!!, R.color.neutral_60),
                BlendModeCompat.MODULATE))
            binding.pictureBlurred.load(BaseUrlProvider.parseUrl(hyperDejavu!!.profile_picture)) {
                crossfade(false)
                transformations(BlurTransformation(context!! as ContextWrapper, 15f, 10f))
            }

            // Example: for age 25 the text is the first name formatted together with 25 through
            // misc_comma_int. For 0 or 95 only the first name is shown.
            binding.userInfoTv.text = when (hyperDejavu!!.age) {
                in 18..80 -> context!!.resources.getString(R.string.misc_comma_int,
                    f,
                    hyperDejavu!!.age)
                else      -> f
            }
        } else if (Sex.male == sex) {
            binding.text.text = context!!.resources.getString(R.string.activity_direct_msg_text_male,
                f)
        } else {
            binding.text.text = context!!.resources.getString(R.string.activity_direct_msg_text_female,
                f)
        }
        binding.image.setOnClickListener(
            DebouncedClickListener2 { view ->
                if (!RealmObject.isValid(hyperDejavu)) {
                    try {
                        ToastFactory.makeToast(0, view.context.resources.getStringArray(
                            R.array.user_removed).bySex(
                            sex,
                            f))
                            .show()
                        activity!!.finish()
                    } catch (e: Exception) {
                        AppLog.error(null, e)
                    }
                } else {
                    val context = view.context
                    // The memory cache key is passed only when coil finished loading successfully,
                    // otherwise null.
                    val intent = OtherProfileActivity.IntentFactory.createIntentFromUri(context,
                        hyperDejavu!!.uri,
                        "DirectMessage",
                        if (isMotd) "motd" else "chat",
                        (binding.image.result as? SuccessResult)?.memoryCacheKey
                    )

                    intent.putExtra("hide_message", true)
                    // Match reasons are added only for a match of the day.
                    matchOfTheDay?.let {
                        intent.putStringArrayListExtra("match_reasons", it.match_reasons?.toArrayList())
                    }
                    startActivity(intent)
                }
            }
        )
    }

    /**
     * Shows a progress dialog and stores it in loadingDialog. A messageId of 0 means no text is
     * shown and the transparent style is used.
     */
    fun showLoadingDialog(@StringRes messageId: Int, context: Context) {

        // Returns early so that repeated sends cannot stack dialogs or lose the reference to the
        // first one.
        if (loadingDialog?.isShowing == true) {
            return
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ProgressDialogBinding.inflate(inflater)
        val text = if (messageId != 0) context.resources.getText(messageId) else null
        if (text != null) {
            binding.messageText.visibility = View.VISIBLE
            binding.messageText.text = text
        }
        val style = if (text != null) R.style.MaterialAlertDialog else R.style.MaterialAlertDialog_Transparent
        MaterialAlertDialogBuilder(context, style).run {
            setView(binding.root)
            // The back button may cancel the dialog, but touches outside it cannot.
            setCancelable(true)
            show()
        }.apply {
            setCanceledOnTouchOutside(false)
            loadingDialog = this
        }
    }

    /**
     * Starts the purchase screen without a request code, so its result does not come back through
     * onActivityResult.
     */
    fun openPaywall() {
        val intent = Intent(activity, IabActivity::class.java)
        intent.putExtra("paywall_source", "out_of_daily_messages")
        // Non-subscribers are offered the subscription. Subscribers get a consumable for extra
        // messages, shown with the partner's picture and gender.
        if (!Subscription.isSubscribed()) {
            intent.putExtra("boost_reason", PaywallSource.MESSAGES)
        } else {
            intent.putExtra("consumable_type", ConsumableType.ADDITIONAL_MESSAGES)
            intent.putExtra("user_image_url", hyperDejavu?.profile_picture)
            intent.putExtra("other_user_gender", hyperDejavu?.gender)
        }
        startActivity(intent)
    }

    /**
     * Called only after a successful send. Subscribers get a non-cancelable confirmation that
     * finishes the screen on OK. Other users get a cancelable upsell whose dismissal closes the
     * activity.
     */
    fun showResponseDialog() {
        if (isSubscribed) {
            val a2 = if (hyperDejavu!!.sex == Sex.male) R.string.activity_direct_msg_response_a2_he
            else R.string.activity_direct_msg_response_a2_she
            val activity = activity!!
            GeneralDialogFragment.Builder(activity).run {
                titleRes = R.string.activity_direct_msg_title
                text = this@DirectMessageFragment.context!!.resources.getString(a2, hyperDejavu!!.firstname)
                imageRes = R.drawable.typewriter
                iconRes = R.drawable.ic_typewriter_32dp
                withBigPositiveText = true
                positiveTextRes = android.R.string.ok
                val primaryColor = this@DirectMessageFragment.context!!.resolveColorAttr(
                    R.attr.colorPrimary, -1)
                // Fails loudly when colorPrimary cannot be resolved, in the same way as showMotd.
                if (primaryColor == -1) {
                    throw IllegalStateException("colorPrimary could not be loaded")
                }
                iconBackgroundColor = primaryColor
                cancelable = false
                onPositiveCallback = FinishIfAliveAction(this@DirectMessageFragment)
                val dialog = build()
                DialogShower.showUnlessFinishing(context, dialog, context.supportFragmentManager)
            }
        } else {
            GeneralDialogFragment.Builder(activity!!).run {
                titleRes = R.string.activity_direct_msg_response_b3_title
                textRes = R.string.activity_direct_msg_response_b3b
                iconColorFilterRes = R.color.white
                imageUrl = hyperDejavu!!.profile_picture
                withBigPositiveText = true
                positiveTextRes = R.string.activity_boost_action
                negativeTextRes = R.string.hyperlocal_dejavu_no_reveal
                cancelable = true
                // The positive button starts payment through PaymentLaunchAction. Any dismissal
                // runs CloseActivityAction.
                onPositiveCallback = PaymentLaunchAction(this, this@DirectMessageFragment)
                onDismissCallback = CloseActivityAction(this@DirectMessageFragment)
                val dialog = build()
                DialogShower.showUnlessFinishing(context, dialog, context.supportFragmentManager)
            }
        }
    }

    /**
     * Whatever the result, the loading dialog is closed and the send button is clickable again.
     * Only RESULT_OK goes on to the request-specific handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dismissSafely(loadingDialog)
        binding.sendBtn.isClickable = true
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // This request code unlocks the free week and then runs the subscription check and
            // send in the view lifecycle scope, where exceptions are ignored.
            23866 -> {
                ModelConfig.freeWeekUnlock()
                getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
                    CheckSubscriptionAndSendCoroutine(this@DirectMessageFragment).run()
                }
            }
            // Replays the send click, so the send goes through the same click handler as a tap.
            23864 -> binding.sendBtn.performClick()
            // 23865 is the request code openNextScreen uses for its paywall. A successful payment
            // replays the show-profile click, which leads back to openNextScreen.
            23865 -> binding.motdShowProfileBtn.performClick()
            13495 -> {
                ToastFactory.makeToast(0,
                    AppContextHolder.get().resources.getText(R.string.fragment_conversation_msg_boosted))
                    .show()
                activity!!.finish()
            }
        }
    }

    /**
     * Registration is paired with onStop, so isSubscribed is only updated by events that arrive
     * while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionEvent(event: SubscriptionEvent) {
        isSubscribed = event.subscribed
    }

    /**
     * Arguments take precedence over the activity intent extras. Missing extras show an error
     * toast and finish the activity before any view is set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLog.info("onViewCreated")
        isSubscribed = Subscription.isSubscribed()
        val extras = if (arguments != null) requireArguments() else activity!!.intent.extras
        realm = RealmHolder.realm
        // Only the first matching key is used. For example, extras with both "uri" and "motd"
        // follow the uri branch and never read the match.
        when {
            extras == null -> {
                AppLog.warn("extras are null Oo")
                ToastFactory.makeToast(0, AppContextHolder.get().resources.getText(R.string.misc_error)).show()
                activity!!.finish()
                return
            }
            extras.containsKey("uri") -> {
                val uri = extras.getString("uri") ?: throw IllegalStateException("no uri value")
                hyperDejavu = realm.where(ModelHyperDejavu::class.java)
                    .equalTo("uri", uri)
                    .findFirst()
                // Without a stored entry the user id follows the first four characters of the uri
                userId = when {
                    hyperDejavu != null -> hyperDejavu!!.user_id
                    else                -> uri.substring(4).toInt()
                }
            }
            extras.containsKey("extra_user_id") -> {
                // With only an id, hyperDejavu stays null, so the profile has to be fetched below.
                userId = extras.getInt("extra_user_id")
                fromRedirect = extras.getBoolean("from_redirect")
            }
            extras.containsKey("motd") -> {
                isMotd = true

                matchOfTheDay = IntentExtras.get(extras,
                    "motd",
                    ModelMatchOfTheDay::class.java)
                // The match is copied into a ModelHyperDejavu so that the send and profile code
                // can use the same fields as a stored entry.
                hyperDejavu = ModelHyperDejavu(matchOfTheDay!!)
                userId = matchOfTheDay!!.user_id
            }
            // Sets only the flag. With it true and no match passed, the match is fetched by
            // FetchMotdCoroutine.
            extras.containsKey("is_motd")       -> isMotd = extras.getBoolean("is_motd")
        }
        when {
            // Order matters: a passed match renders directly, a flagged match without data is
            // fetched, a known partner renders, and everything else fetches the profile.
            matchOfTheDay != null -> showMotd()
            isMotd                -> getViewLifecycleScope().launch(ExceptionHandlers.ignoringHandler) {
                FetchMotdCoroutine(this@DirectMessageFragment).run()
            }
            hyperDejavu != null   -> showHyperDejavu()
            else                  ->
                getViewLifecycleScope().launch(ExceptionHandlers.reportingHandler) {
                    FetchProfileCoroutine(this@DirectMessageFragment).run()
                }
        }
        binding.fromRedirectTv.setText(R.string.activity_direct_msg_interested_for_you)
        // The send button starts disabled. The watcher on the edit field and the click handlers
        // below are each given this fragment.
        binding.sendBtn.isEnabled = false
        binding.editText.addTextChangedListener(SendButtonTextWatcher(this))
        binding.motdShowProfileBtn.setOnClickListener(DebouncedClickListener2(
            SplitGroupClickHandler(this)))
        binding.motdOtherIv.setOnClickListener(DebouncedClickListener2(SplitGroupTapHandler(this)))
        binding.directViewProfileBtn.setOnClickListener(DebouncedClickListener2(
            OpenDefaultScreenClickHandler(this)))
        binding.pictureBlurred.setOnClickListener(DebouncedClickListener2(OpenDefaultScreenTapHandler(
            this)))
        binding.sendBtn.setOnClickListener(DebouncedClickListener2(SendClickHandler(this)))
    }

    /** The other user's profile, or the paywall (app.dm's click handlers). */
    fun openProfile(context: Context, paymentSuccess: Boolean) = openNextScreen(this, context, paymentSuccess)

    companion object {
        // Opens the other user's profile, or the paywall when neither subscribed nor paid
        @JvmStatic
        fun openNextScreen(
            fragment: DirectMessageFragment,
            context: Context,
            paymentSuccess: Boolean,
        ) {
            when {
                // A subscriber, or a caller reporting a successful payment, goes straight to the
                // partner's profile, and the blurred picture is hidden.
                fragment.isSubscribed || paymentSuccess -> {
                    val intent = OtherProfileActivity.IntentFactory.createIntentFromUri(context,
                        fragment.hyperDejavu!!.uri,
                        "DirectMessage",
                        if (fragment.isMotd) "motd" else "chat",
                        (fragment.binding.image.result as? SuccessResult)?.memoryCacheKey
                    )

                    intent.putExtra("hide_message", true)
                    fragment.matchOfTheDay?.let {
                        intent.putStringArrayListExtra("match_reasons", it.match_reasons?.toArrayList())
                    }
                    fragment.startActivity(intent)
                    fragment.binding.pictureBlurred.visibility = View.GONE
                }
                else                                    -> {
                    // Everyone else gets the paywall. payment_for is 1 for a normal DM and 8 for a
                    // match of the day.
                    val intent = IabActivity.PaymentLauncher.createIntent(context)
                    intent.putExtra("user_name", fragment.hyperDejavu!!.firstname)
                    intent.putExtra("payment_for",
                        if (!fragment.isMotd) 1 else 8)
                    // Reads the lateinit config, so it must be assigned before this branch runs.
                    intent.putExtra("show_offer", fragment.config.motd_offer)
                    intent.putExtra("user_profilepicturepath",
                        fragment.hyperDejavu!!.profile_picture)
                    // The result returns to onActivityResult under 23865, where RESULT_OK replays
                    // the show-profile click.
                    fragment.startActivityForResult(intent, 23865)
                }
            }
        }
    }
}
