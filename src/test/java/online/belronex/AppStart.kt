/*
 * Runs the app once and prints what it shows and sends, asserting nothing, as a manual look at a
 * chosen folder.
 */
package online.belronex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File

/**
 * The app's start on Robolectric, its host here: `mvn -q test -Dtest=AppStart [-Dsites=FOLDER]`. Starts the
 * stand-in server on the folder of sites (stubs/sites by default), launches the app as the launcher does and
 * prints what the screen shows, then the Telegram messages the stand-in received.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launchApp(File(System.getProperty("sites", "stubs/sites"))).get().settle()
        val webView = activity.webView()
        println("== Screen of ${activity.javaClass.simpleName}")
        // A shown page is reported by its last loaded address; otherwise every semantics text is
        // printed.
        if (webView != null) println("WebView: ${shadowOf(webView).lastLoadedUrl}") else activity.texts().forEach(::println)
        println("== Telegram messages: ${StubServer.messages.size}")
        // The blank line separates messages that span several lines.
        StubServer.messages.forEach { println("$it\n") }
    }
}
