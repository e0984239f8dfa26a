/*
 * Drives the app under Robolectric for tests. A site folder is written and StubServer is pointed
 * at it. The launcher activity is then built, and the main looper runs until a page or text shows.
 * Screens are read through the view tree from the decor view, with Compose content reached through
 * its semantics.
 */
package online.belronex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StubServer
import java.io.File
import java.time.Duration

/** Starts the app as the launcher does, with the stand-in server serving [sites]. */
fun launchApp(sites: File): ActivityController<Activity> {
    // This comes before the activity is built, so its setup already sees this folder and a cleared
    // message list.
    StubServer.serve(sites)
    val context = RuntimeEnvironment.getApplication()
    val intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(activityClass, intent).setup()
}

/** Runs the main looper until the app shows a page or a message (at most [seconds]). */
fun Activity.settle(seconds: Long = 30): Activity {
    val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
    // Stops at the first WebView or any text, or at the deadline without failing. idleFor runs
    // tasks due in the next 50 ms, and the sleep gives network threads real time.
    while (webView() == null && texts().isEmpty() && System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
    return this
}

fun Activity.webView(): WebView? = views(window.decorView).filterIsInstance<WebView>().firstOrNull()

/**
 * Merging folds a clickable's child texts into its node, so click can find a button by its label.
 */
fun Activity.nodes(): List<SemanticsNode> = views(window.decorView).filterIsInstance<ViewRootForTest>()
    .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

private fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

/** Clicks the control that shows [text]. */
fun Activity.click(text: String) {
    // Needs an exact text match; no match throws, and so does a node without OnClick.
    nodes().first { text in it.texts() }
        .config[SemanticsActions.OnClick].action!!.invoke()
    shadowOf(Looper.getMainLooper()).idle()
}

private fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** A folder of sites for the stand-in server: each pair is a path in it and the file's text. */
fun sites(vararg files: Pair<String, String>): File {
    val folder = kotlin.io.path.createTempDirectory("sites").toFile()
    files.forEach { (path, text) -> File(folder, path).apply { parentFile.mkdirs() }.writeText(text) }
    return folder
}
