package de.tallator.bibflirt

import android.Manifest
import android.app.Activity
import android.app.Application
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import de.tallator.bibflirt.ui.chat.ChatActivity
import de.tallator.bibflirt.ui.main.MainActivity
import java.time.Duration
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import stubs.facebook.FacebookLogin

private val http = OkHttpClient()

/** An account on the backend stand-in, made through its HTTP API. */
class Account(val email: String, val id: Int, val token: String) {
    fun call(method: String, path: String, json: String? = null): JsonObject {
        val url = StandIns.baseUrl + path + (if ('?' in path) "&" else "?") + "access_token=" + token
        val body = json?.toRequestBody("application/json".toMediaType())
        val response = http.newCall(Request.Builder().url(url).method(method, body).build()).execute()
        val text = response.body!!.string()
        return if (text.startsWith("{")) JsonParser.parseString(text).asJsonObject
            else JsonObject().apply { if (text.startsWith("[")) add("list", JsonParser.parseString(text)) }
    }
}

/** A new account (female, with a picture unless [picture] is false, interested in both), made through the backend API. */
fun account(name: String, picture: Boolean = true): Account {
    val email = "$name${System.nanoTime()}@example.org"
    fun token(vararg form: Pair<String, String>): String {
        val body = FormBody.Builder().apply {
            add("client_id", "test"); add("client_secret", "test")
            form.forEach { add(it.first, it.second) }
        }.build()
        val text = http.newCall(Request.Builder().url(StandIns.baseUrl + "oauth/v2/token").post(body).build()).execute().body!!.string()
        return JsonParser.parseString(text).asJsonObject["access_token"].asString
    }
    val client = token("grant_type" to "client_credentials")
    val form = """{"fos_user_registration_form":{"email":"$email","firstname":"$name","gender":"female",
        "plainPassword":{"first":"secret1","second":"secret1"},"birthday":"1995-05-05","residence":1}}"""
    val id = Account(email, 0, client).call("POST", "api2/register", form)["id"].asInt
    val account = Account(email, id, token("grant_type" to "password", "username" to email, "password" to "secret1"))
    val upload = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("picture", "file.jpg", ByteArray(100) { 1 }.toRequestBody("image/jpeg".toMediaType())).build()
    if (picture) http.newCall(Request.Builder().url(StandIns.baseUrl + "api2/profilepicture?access_token=" + account.token).post(upload).build()).execute().close()
    account.call("POST", "api2/profile", """{"interestedin":"both"}""")
    return account
}

/** Logs [a] in through the welcome screen's e-mail login; returns the MainActivity the gates lead to. */
fun logIn(a: Account, onGpsScreen: (Activity) -> Unit = { tap(it.findViewById(R.id.laterBtn)) }): MainActivity {
    val next = emailLogin(a)
    if (next is MainActivity) return next
    onGpsScreen(next)      // the GPS screen (first login on this device)
    return launch(waitForStarted(next))
}

/** Logs [a] in through the welcome screen's e-mail login; returns the first screen after it (a gate or MainActivity). */
fun emailLogin(a: Account): Activity {
    val login = openLogin()
    login.findViewById<EditText>(R.id.emailEt).setText(a.email)
    login.findViewById<EditText>(R.id.passwordEt).setText("secret1")
    login.findViewById<View>(R.id.loginBtn).let(::tap)
    return launch(waitForStarted(login, 30_000))
}

/** The welcome screen's e-mail login screen. */
fun openLogin(): Activity = openWith(launchApp(), R.id.loginaBtnLogin)

/** Taps [button] on [from]; returns the screen that the tap starts, resumed. */
fun <T : Activity> openWith(from: Activity, button: Int): T {
    tap(from.findViewById(button))
    return launch(waitForStarted(from))
}

/** A tap, then time for what it shows (a dialog, a toast) to come and the app's click gates to reopen. */
fun tapAndWait(v: View) {
    v.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
}

/** A user's tap: some time after the last one (the app debounces taps app-wide for 200 or 500 ms). */
fun tap(v: View) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    v.performClick()
}

/** Whether [activity]'s screen shows a text containing [text] (laid out as on a phone screen). */
fun shows(activity: Activity, text: String): Boolean {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    val root = activity.window.decorView
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
    fun walk(v: View): Boolean = v.visibility == View.VISIBLE &&
        ((v is TextView && v.text.contains(text)) || (v is ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) }))
    return walk(root)
}

/** The device: a German SIM (the city search looks in the phone's country), location allowed. */
fun allowLocation() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("de")
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
}

/** Signs [person] in with Facebook from the welcome screen (the stand-in answers for Facebook); the first gate's intent. */
fun facebookLogin(person: String): Intent {
    val login = launchApp()
    tap(login.findViewById(R.id.facebookBtn))
    var fb: Intent? = null
    waitUntil("Facebook login started") { fb = shadowOf(login).nextStartedActivityForResult?.intent; fb != null }
    shadowOf(login).nextStartedActivity // the same start, as a plain one
    shadowOf(login).receiveResult(fb, Activity.RESULT_OK, FacebookLogin.answer(fb, person))
    return waitForStarted(login)
}

fun tab(main: MainActivity, tab: Int) =
    launch<MainActivity>(Intent(main, MainActivity::class.java).putExtra("starting_tab", tab))

/** The texts [v] and the views in it show, joined. */
fun texts(v: View): String =
    if (v is TextView) v.text.toString() else if (v is ViewGroup) (0 until v.childCount).joinToString { texts(v.getChildAt(it)) } else ""

/** The dialog of [activity]'s dialog fragment tagged [tag] (null: the last one shown). */
fun dialog(activity: AppCompatActivity, tag: String?): Dialog {
    shadowOf(Looper.getMainLooper()).idle()
    val fragment = if (tag != null) activity.supportFragmentManager.findFragmentByTag(tag)
        else activity.supportFragmentManager.fragments.last { it is DialogFragment }
    return (fragment as DialogFragment).dialog!!
}

/** Lays [list] out tall enough to hold all its rows. */
fun layOut(list: ViewGroup) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 8000)
}

/** A position of [this] now, uploaded as the app's tracking does (crossings make the stream). */
fun Account.track(lat: Double, lng: Double) = call("POST", "api2/tracking", """[{"coordinates":{"latitude":$lat,"longitude":$lng}}]""")

/** The visible list row (a RecyclerView child) on [root] that shows [text]. */
fun rowWith(root: View, text: String): View {
    if (root is ViewGroup) layOut(root)
    fun find(v: View): View? = if (v.parent is androidx.recyclerview.widget.RecyclerView && v.visibility == View.VISIBLE && texts(v).contains(text)) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    return find(root)!!
}

/** Clicks the entry reading [text] of [list] (a dialog's list or a popup menu). */
fun pickEntry(list: ListView, text: String) {
    val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }
    list.performItemClick(list.adapter.getView(i, null, list), i, list.adapter.getItemId(i))
}

/** The list of the popup menu shown last. */
fun popupList(): ListView {
    val menu = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow.contentView
    return menu as? ListView ?: (menu as ViewGroup).getChildAt(0) as ListView
}

/** Waits for [from] to open a screen of class [cls]; returns its intent. */
fun openedScreen(from: Activity, cls: Class<*>): Intent {
    var found: Intent? = null
    waitUntil("${cls.simpleName} opened") {
        found = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        found != null
    }
    return found!!
}

/** [from]'s first direct message to [to], sent through the backend API; returns the chat id. */
fun directMessage(from: Account, to: Account, text: String) =
    from.call("POST", "api4/dejavu/${to.id}/directmessage", """{"message_text":"$text"}""")["chat"].asInt

/** Opens [chat] from [main], as a tap on it in the chat list does. */
fun openChat(main: MainActivity, chat: Int) = launch<ChatActivity>(
    Intent(main, ChatActivity::class.java).putExtra("chat_id", chat).putExtra("is_current_user", false))

/** [from]'s first message [text] to [to]; [user] (the receiver unless given) logs in and opens that chat, which shows it. */
fun conversation(from: Account, to: Account, text: String, user: Account = to): ChatActivity {
    val id = directMessage(from, to, text)
    val chat = openChat(logIn(user), id)
    waitUntil("the conversation") { shows(chat, text) }
    return chat
}
