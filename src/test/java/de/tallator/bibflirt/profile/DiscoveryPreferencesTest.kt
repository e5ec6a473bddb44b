package de.tallator.bibflirt.profile

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.slider.RangeSlider
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.openWith
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.texts
import de.tallator.bibflirt.ui.main.DejavuFragment
import de.tallator.bibflirt.ui.main.MainActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Discovery preferences, in a JVM of its own: after other tests in the
 * same process the people stream's reload loop (DejavuAdapter asks for more on every load of fewer
 * than three rows) keeps the main looper busy.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoveryPreferencesTest {

    /** Picks entry [index] of the single-choice dialog the last tap opened. */
    private fun choose(index: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list, index, index.toLong())
    }

    @Test
    fun discoveryPreferencesFilterTheNextStream() {
        val a = account("Anna"); val ben = account("Ben"); val cara = account("Cara"); val dora = account("Dora")
        ben.call("POST", "api2/profile", """{"gender":"male"}""")
        dora.call("POST", "api2/profile", """{"gender":"male","birthday":"1960-01-01"}""")
        listOf(a, ben, cara, dora).forEach { it.call("POST", "api2/tracking", """[{"coordinates":{"latitude":52.52,"longitude":13.405}}]""") }
        val menu = tab(logIn(a), 4)
        val settings = openWith<Activity>(menu, R.id.settingsButton)
        settings.findViewById<View>(R.id.peopleGenderBtn).let(::tap)
        choose(1)                                                   // men
        settings.findViewById<RangeSlider>(R.id.peopleAgeRangeSlider).values = listOf(20f, 40f)
        settings.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_done, 0)
        val main = launch<MainActivity>(waitForStarted(settings))
        val people = main.supportFragmentManager.fragments.filterIsInstance<DejavuFragment>().single().binding.recyclerView
        waitUntil("Ben in the people stream", 20_000) { "Ben" in texts(people) }
        assertFalse("Cara" in texts(people) || "Dora" in texts(people))
        waitUntil("the backend profile says men") { a.call("GET", "api2/profile")["interestedin"].asString == "male" }
    }
}
