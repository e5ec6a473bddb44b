package de.tallator.bibflirt.discovery

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.RealmHolder
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.launch
import de.tallator.bibflirt.layOut
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.models.hyperlocal.ModelHyperItemBase
import de.tallator.bibflirt.tap
import de.tallator.bibflirt.texts
import de.tallator.bibflirt.track
import de.tallator.bibflirt.ui.main.DejavuFragment
import de.tallator.bibflirt.ui.settings.AccountSettingsActivity
import de.tallator.bibflirt.waitForStarted
import de.tallator.bibflirt.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Realm: the synced stream page is listed in the adapter's sort order; logging out wipes it. */
@RunWith(RobolectricTestRunner::class)
class StreamRealmTest {
    @Test
    fun streamListedInOrderAndLogoutWipesIt() {
        val a = account("Anna").apply { track(52.52, 13.405) }
        account("Bernd").track(52.52, 13.405); account("Carl").track(52.52, 13.405)     // crossed in this order
        val main = logIn(a)
        val list = main.supportFragmentManager.fragments.first { it is DejavuFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("both in sort_index order", 20_000) { layOut(list); texts(list).let { it.indexOf("Bernd") in 0 until it.indexOf("Carl") } }
        val settings = launch<Activity>(Intent(main, AccountSettingsActivity::class.java))
        tap(settings.findViewById(R.id.logoutBtn))
        waitUntil("the logout question") { ShadowDialog.getLatestDialog() is AlertDialog }
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        waitForStarted(settings)
        waitUntil("the Realm wiped") { RealmHolder.realm.where(ModelHyperItemBase::class.java).count() == 0L }
    }
}
