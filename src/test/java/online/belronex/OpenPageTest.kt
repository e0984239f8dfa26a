/*
 * Checks the app once a page is open. Back steps through the WebView's history before closing,
 * accelerometer readings set the orientation and the system bars, and a page's new-window request
 * brings the player back. Every test launches on the same folder, whose lists both name site-a.
 */
package online.belronex

import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.WindowInsets
import androidx.activity.ComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class OpenPageTest {
    private val site = arrayOf(
        "mirror-a.example/list.html" to "site-a.example",
        "mirror-b.example/list.html" to "site-a.example",
        "site-a.example/index.html" to "player"
    )

    @Test
    fun backGoesBackInThePageThenCloses() {
        // The cast gives access to onBackPressedDispatcher, which ComponentActivity holds.
        val activity = launchApp(sites(*site)).get().settle() as ComponentActivity
        val webView = activity.webView()!!
        // The history that the WebView keeps: the start page, then a page opened from it.
        shadowOf(webView).pushEntryToHistory("https://site-a.example")
        shadowOf(webView).pushEntryToHistory("https://site-a.example/next.html")
        // With two history entries the first back returns to the start page; the second finds no
        // history left and finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("https://site-a.example", webView.url)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun turningToLandscapeHidesBarsAndTurningBackShowsThem() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        // The sensor is added before launchApp, so it already exists during the activity's setup.
        shadowOf(sensors).addSensor(accelerometer)
        val activity = launchApp(sites(*site)).get().settle()
        fun turn(vararg gravity: Float) {
            // Each reading goes to every registered listener, and idle runs what they post to the
            // main looper before the asserts.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build())
            shadowOf(Looper.getMainLooper()).idle()
        }
        // And-ing with this mask keeps only the bar bits: 0 means both bars are hidden, and the
        // mask itself means both are shown.
        val bars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
        // Gravity along the device's x axis: the sensor reads 90 degrees, landscape.
        turn(-9.8f, 0f, 0f)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(0, activity.window.insetsController!!.requestedVisibleTypes and bars)
        turn(0f, 9.8f, 0f)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertEquals(bars, activity.window.insetsController!!.requestedVisibleTypes and bars)
    }

    @Test
    fun popupOpensNoWindowAndBringsThePlayerBack() {
        val activity = launchApp(sites(*site)).get().settle()
        val webView = activity.webView()!!
        // The ad address makes webView.url differ from the player's, so the reload can be seen.
        webView.loadUrl("https://ads.example/")
        val chromeClient = shadowOf(webView).webChromeClient
        assertFalse(chromeClient.onCreateWindow(webView, false, true, null))
        assertEquals("https://site-a.example", webView.url)
    }
}
