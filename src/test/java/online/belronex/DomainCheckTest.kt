/*
 * Checks how the app picks a domain from the lists at mirror-a and mirror-b, and what it reports
 * to Telegram when lists or domains fail. Each test writes a site folder where a status file
 * forces a host's HTTP code. It then compares the opened address, StubServer's messages and the
 * screen's texts.
 */
package online.belronex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class DomainCheckTest {
    private val genericFailure = "No working domain available. Please try again later."

    @Test
    fun opensFirstWorkingDomainOfTheListsInOrder() {
        // site-a is the first entry once blank lines and spaces are dropped, and it answers 500.
        // So site-b, already written with a scheme, is next, and site-c on the second list is
        // never reached.
        val activity = launchApp(sites(
            "mirror-a.example/list.html" to "\n  site-a.example  \n\nhttps://site-b.example\n",
            "mirror-b.example/list.html" to "site-c.example\n",
            "site-a.example/status" to "500",
            "site-b.example/index.html" to "b",
            "site-c.example/index.html" to "c"
        )).get().settle()
        assertEquals("https://site-b.example", shadowOf(activity.webView()).lastLoadedUrl)
        // A domain that fails before a working one is found sends no message.
        assertEquals(emptyList<String>(), StubServer.messages)
    }

    @Test
    fun failedListIsReportedWithCountryAndOtherListStillOpens() {
        val activity = launchApp(sites(
            "mirror-a.example/status" to "403",
            "mirror-b.example/list.html" to "site-a.example",
            "site-a.example/index.html" to "a",
            "countries.properties" to "127.0.0.1=Thailand"
        )).get().settle()
        assertEquals("https://site-a.example", shadowOf(activity.webView()).lastLoadedUrl)
        assertEquals(
            listOf("Domain list warning:\n- https://mirror-a.example/list.html (Region Block)\nUser IP : 127.0.0.1 (Thailand)"),
            StubServer.messages
        )
    }

    @Test
    fun regionBlockShowsRegionScreenWhoseButtonCloses() {
        // Every entry fails: 403 and 421 are grouped as region blocks with their codes, and
        // nowhere.example is expected not to resolve. site-a, which is on both lists, is named
        // once.
        val activity = launchApp(sites(
            "mirror-a.example/list.html" to "site-a.example\nsite-b.example\nnowhere.example",
            "mirror-b.example/list.html" to "site-a.example",
            "site-a.example/status" to "403",
            "site-b.example/status" to "421"
        )).get().settle()
        assertEquals(
            listOf(
                "Region Block Detected\nUser IP : 127.0.0.1\n(HTTP 403) https://site-a.example\n(HTTP 421) https://site-b.example" +
                    "\n\nISP/DNS Block Detected (net::ERR_NAME_NOT_RESOLVED)\nhttps://nowhere.example (nowhere.example)"
            ),
            StubServer.messages
        )
        assertTrue("Region Blocked / ถูกบล็อกโซน" in activity.texts())
        activity.click("Close / ปิด")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failingDomainsShowGenericFailureWithoutIpWhenBothIpServicesFail() {
        // With no 403 or 421 the generic failure shows. Both address services failing leaves out
        // the User IP line, and site-a's 500 falls under Other failures.
        val activity = launchApp(sites(
            "mirror-a.example/list.html" to "nowhere.example\nsite-a.example",
            "mirror-b.example/list.html" to "site-a.example",
            "site-a.example/status" to "500",
            "ipapi.co/status" to "429",
            "api.ipify.org/status" to "503"
        )).get().settle()
        assertEquals(
            listOf(
                "ISP/DNS Block Detected (net::ERR_NAME_NOT_RESOLVED)\nhttps://nowhere.example (nowhere.example)" +
                    "\n\nOther failures\n(HTTP 500) https://site-a.example"
            ),
            StubServer.messages
        )
        assertTrue(genericFailure in activity.texts())
    }

    @Test
    fun noListEntriesShowGenericFailureWithIpFromIpify() {
        val activity = launchApp(sites(
            "mirror-a.example/status" to "500",
            "mirror-b.example/list.html" to "\n  \n",
            "ipapi.co/status" to "429"
        )).get().settle()
        // mirror-b's list holds only whitespace, so it counts as empty; the address comes from
        // api.ipify.org after ipapi.co answers 429.
        val sources = "- https://mirror-a.example/list.html (HTTP 500)\n- https://mirror-b.example/list.html (empty list)\n"
        assertEquals(
            listOf(
                "Domain list warning:\n${sources}User IP : 127.0.0.1",
                "No domain entries available from configured lists.\nSources checked:\n${sources}User IP : 127.0.0.1"
            ),
            StubServer.messages
        )
        assertTrue(genericFailure in activity.texts())
    }
}
