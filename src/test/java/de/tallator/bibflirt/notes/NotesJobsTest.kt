package de.tallator.bibflirt.notes

import de.tallator.bibflirt.Account
import de.tallator.bibflirt.R
import de.tallator.bibflirt.account
import de.tallator.bibflirt.logIn
import de.tallator.bibflirt.shows
import de.tallator.bibflirt.tab
import de.tallator.bibflirt.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Notes jobs 18-26 of shared/JOBS.md (browse, open, like, who liked, reply, spam, map, write, my notes). */
@RunWith(RobolectricTestRunner::class)
class NotesJobsTest {

    /** [author]'s note at the Staatsbibliothek, posted as the app posts it; returns its id. */
    private fun note(author: Account, text: String): Int {
        author.call("POST", "api2/flirtmessages/create", """{"form":{"message":"$text","type":"general","locationid":1001}}""")
        return author.call("GET", "api3/myflirts")["data"].asJsonArray[0].asJsonObject["uri"].asString.toInt()
    }

    @Test
    fun browsesNotesNearAndPopular() {
        val a = account("Anna"); val b = account("Bea"); val c = account("Cleo")
        note(b, "Quiet note by Bea")
        b.call("POST", "api3/flirt:${note(c, "Liked note by Cleo")}/vote/like", "{}")
        val main = tab(logIn(a), 1)
        waitUntil("the notes near by") { shows(main, "Quiet note by Bea") && shows(main, "Liked note by Cleo") }
        main.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(1)!!.select()
        waitUntil("the popular notes") { shows(main, "Liked note by Cleo") && !shows(main, "Quiet note by Bea") }
    }
}
