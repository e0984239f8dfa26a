/*
 * Checks that the launcher starts MainActivity under the app's name and, with an empty folder,
 * ends on the generic failure text.
 */
package online.belronex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsMainActivityShowingAppLauncher() {
        val activity = launchApp(sites()).get()
        assertTrue(activity is MainActivity)
        assertEquals("Belronex", activity.getString(R.string.app_name))
        assertEquals("Belronex", activity.applicationInfo.loadLabel(activity.packageManager))
        // With no files every list request gets 404, so no domain can open.
        activity.settle()
        assertTrue("No working domain available. Please try again later." in activity.texts())
    }
}
