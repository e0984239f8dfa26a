/*
 * Picks one working web address and shows it full screen. On start it downloads mirror lists of
 * domains and probes each candidate until one answers with a success status. It then shows that
 * address in a WebView, or a region-blocked or generic failure screen if none works. AppLauncher
 * holds the shared Compose state (chosen URL, failure and region flags, rotation, WebView
 * reference), and fetchWorkingDomainWithStatus fills it once through a LaunchedEffect. That
 * function uses one HttpClient, which it passes to the list, probe, IP lookup and alert helpers
 * and closes at the end. Failures are summarised into text alerts posted to a Telegram bot, tagged
 * with the device's public IP when a lookup service answers, while a sensor listener switches
 * between immersive landscape and normal portrait.
 */
package online.belronex

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException

/**
 * Hosts only the Compose tree; because AppLauncher uses remember rather than saved state, a
 * recreated activity loses its state and runs the domain lookup again.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppLauncher()
        }
    }
}

@Composable
fun AppLauncher() {
    // targetUrl, hasFailed and regionBlocked are written only by the startup effect below, and the
    // when block reads them in priority order, so a found URL always wins over either failure
    // screen.
    val targetUrl = remember { mutableStateOf<String?>(null) }
    val hasFailed = remember { mutableStateOf(false) }
    val regionBlocked = remember { mutableStateOf(false) }
    // The cast throws if the host is not a ComponentActivity; the activity is needed for finish,
    // window insets and requestedOrientation.
    val context = LocalContext.current as ComponentActivity
    val rotationState = remember { mutableStateOf(context.currentRotation()) }
    // Lets the back handler walk the page history; StreamingWebView sets it on creation and clears
    // it to null on disposal.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // Keyed on Unit, so the lookup runs once while this composable stays in the composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        fetchWorkingDomainWithStatus().also { result ->
            targetUrl.value = result?.url
            regionBlocked.value = result?.regionBlocked ?: false
            // A null result and a result with a null url both set hasFailed, so the failure
            // screens cover lookup exceptions as well as exhausted domain lists.
            if (targetUrl.value == null) {
                hasFailed.value = true
            }
        }
    }

    // The handler is registered only once a page is shown; before that, back keeps the default
    // activity behaviour.
    if (targetUrl.value != null) {
        BackHandler(enabled = true) {
            val webView = webViewRef.value
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                // With no history left, back closes the activity rather than returning to the
                // loading screen.
                context.finish()
            }
        }
    }

    // Keyed on the activity, so the listener is created once and disabled when the composable
    // leaves or the activity changes.
    DisposableEffect(context) {
        val orientationListener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                // The listener reports ORIENTATION_UNKNOWN when the device lies flat; returning
                // keeps the last rotation instead of snapping back to portrait.
                if (orientation == ORIENTATION_UNKNOWN) return
                // Map the sensor angle to the matching display rotation.
                val newRotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                // Example: an angle of 100 falls in 45 until 135 and gives ROTATION_270, while 350
                // and 10 both reach the else branch as ROTATION_0. Writing only on change avoids a
                // recomposition for every sensor tick within the same band.
                if (newRotation != rotationState.value) {
                    rotationState.value = newRotation
                }
            }
        }
        // Without a usable sensor the listener is never enabled, so rotation stays at the display
        // rotation read when the state was created.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
        onDispose {
            orientationListener.disable()
        }
    }

    // Reading the value here makes the effect below restart whenever the mapped rotation changes.
    val rotation = rotationState.value

    // Also runs once at start, applying the mode that matches the initial display rotation.
    LaunchedEffect(rotation) {
        val isLandscape = rotationState.value == Surface.ROTATION_90 || rotationState.value == Surface.ROTATION_270
        if (isLandscape) {
            context.enterImmersiveMode()
            // SENSOR_LANDSCAPE still lets the system flip between both landscape directions, so
            // the screen follows the sensor while staying landscape.
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            context.exitImmersiveMode()
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Branch order matters: a URL beats any failure, and the region check comes before the
        // generic failure because both require hasFailed.
        when {
            targetUrl.value != null -> {
                // The non-null assertion relies on the branch condition just checked on the same
                // state.
                StreamingWebView(
                    url = targetUrl.value!!,
                    onWebViewReady = { webView ->
                        webViewRef.value = webView
                    }
                )
            }

            hasFailed.value && regionBlocked.value -> {
                RegionBlockedMessage()
            }

            hasFailed.value -> {
                GenericFailureMessage()
            }

            else -> {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Lets content draw under the system bars and hides them; a swipe shows them briefly without
 * leaving immersive mode.
 */
private fun ComponentActivity.enterImmersiveMode() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    controller.hide(WindowInsetsCompat.Type.systemBars())
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}

/**
 * Restores inset fitting before showing the bars, so content is laid out clear of them again.
 */
private fun ComponentActivity.exitImmersiveMode() {
    WindowCompat.setDecorFitsSystemWindows(window, true)
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    controller.show(WindowInsetsCompat.Type.systemBars())
}

/**
 * On API 30 and later the activity's display may be null, which falls back to ROTATION_0; older
 * releases read the window manager's default display.
 */
private fun ComponentActivity.currentRotation(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        display?.rotation ?: Surface.ROTATION_0
    } else {
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.rotation
    }
}

/**
 * domains is the de-duplicated union of all lists in source order; failures holds one readable
 * line per list that yielded nothing.
 */
private data class DomainListResult(val domains: List<String>, val failures: List<String>)

/**
 * url is null when no domain worked; regionBlocked is true only when at least one probe answered
 * with a region-type status.
 */
private data class DomainResult(val url: String?, val regionBlocked: Boolean)

/**
 * formatted returns the ip followed by the country in parentheses, or the bare ip when no country
 * was found.
 */
private data class PublicIpInfo(val ip: String, val country: String?) {
    fun formatted(): String = if (country != null) "$ip ($country)" else ip
}

/**
 * Reads every source list in order and never stops early, so a later list can still supply domains
 * after an earlier one fails.
 */
private suspend fun fetchDomainLists(client: HttpClient): DomainListResult {
    // A linked set keeps first-seen order and drops domains that appear in more than one list.
    val domains = linkedSetOf<String>()
    val failures = mutableListOf<String>()

    DOMAIN_LIST_URLS.forEach { url ->
        try {
            val response = client.get(url)
            if (!response.status.isSuccess()) {
                // A 403 is reported as a region block; any other non-success status records just
                // its code, for example HTTP 503.
                val reason = if (response.status == HttpStatusCode.Forbidden) {
                    "Region Block"
                } else {
                    "HTTP ${response.status.value}"
                }
                failures += "$url ($reason)"
                // Skips only this source; forEach moves on to the next URL.
                return@forEach
            }

            val body = response.bodyAsText()
            // Each non-blank line becomes one candidate: lines starting with http are kept as they
            // are and bare host names get the https scheme prepended. A list with only blank lines
            // counts as empty.
            val entries = body.lines()
                .mapNotNull { line ->
                    val trimmed = line.trim()
                    when {
                        trimmed.isEmpty() -> null
                        trimmed.startsWith("http") -> trimmed
                        else -> "https://$trimmed"
                    }
                }
            if (entries.isEmpty()) {
                failures += "$url (empty list)"
            } else {
                domains += entries
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so leaving the composition still stops the coroutine
            // instead of being recorded as a failed list.
            if (error is CancellationException) throw error
            // DNS resolution errors are labelled as ISP/DNS blocks; other errors use their
            // message, or the class name when the message is null.
            val reason = if (error is UnknownHostException) {
                "ISP/DNS Block (${error.message})"
            } else {
                error.message ?: error::class.java.simpleName
            }
            failures += "$url ($reason)"
            Log.e("MainActivity", "Failed to fetch domain list from $url", error)
        }
    }

    return DomainListResult(domains.toList(), failures)
}

/**
 * One client serves the whole lookup and is closed in finally, whether the function returns early,
 * fails or finishes.
 */
private suspend fun fetchWorkingDomainWithStatus(): DomainResult? {
    val client = HttpClient(Android)
    return try {
        val listResult = fetchDomainLists(client)
        // Any failed list sends a warning even when other lists supplied domains, so partial
        // outages are still reported.
        if (listResult.failures.isNotEmpty()) {
            val publicIp = fetchPublicIp(client)
            val warning = buildString {
                append("Domain list warning:\n")
                listResult.failures.forEach { failure ->
                    append("- $failure\n")
                }
                if (publicIp != null) {
                    append("User IP : ${publicIp.formatted()}")
                }
            }.trim()
            sendTelegramAlert(client, warning)
        }

        // With no candidates at all, a second alert is sent and probing is skipped; regionBlocked
        // is false here even if a list answered 403.
        if (listResult.domains.isEmpty()) {
            val publicIp = fetchPublicIp(client)
            val message = buildString {
                append("No domain entries available from configured lists.")
                if (listResult.failures.isNotEmpty()) {
                    append("\nSources checked:\n")
                    listResult.failures.forEach { failure ->
                        append("- $failure\n")
                    }
                }
                if (publicIp != null) {
                    append("User IP : ${publicIp.formatted()}")
                }
            }.trim()
            sendTelegramAlert(client, message)
            return DomainResult(null, false)
        }

        val dnsFailures = mutableListOf<String>()
        val regionFailures = mutableListOf<String>()
        val otherErrors = mutableListOf<String>()
        val regionErrorStatuses = setOf(HttpStatusCode.Forbidden, HttpStatusCode.Unauthorized)
        var encounteredRegionBlock = false

        // Candidates are probed one after another, so the wait before the first working domain
        // grows with every earlier one that fails.
        for (domain in listResult.domains) {
            try {
                val response = client.get(domain)
                if (response.status.isSuccess()) {
                    return DomainResult(domain, false)
                } else if (response.status in regionErrorStatuses || response.status.value == 421) {
                    regionFailures += "(HTTP ${response.status.value}) $domain"
                    encounteredRegionBlock = true
                } else {
                    otherErrors += "(HTTP ${response.status.value}) $domain"
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                if (error is UnknownHostException) {
                    dnsFailures += "$domain (${error.message})"
                } else {
                    // Exceptions other than DNS errors, such as timeouts or TLS errors, are
                    // recorded with their class name and message.
                    otherErrors += "$domain (${error::class.java.simpleName}: ${error.message})"
                }
                Log.w("MainActivity", "Domain check failed for $domain", error)
            }
        }

        // Reached only when every candidate failed; the alert combines the DNS, region and other
        // failure lists.
        val publicIp = fetchPublicIp(client)
        // Passing null for an empty list makes buildAlertMessage skip that section.
        val message = buildAlertMessage(publicIp, dnsFailures, regionFailures, otherErrors.takeIf { it.isNotEmpty() })
        sendTelegramAlert(client, message)
        DomainResult(null, encounteredRegionBlock)
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        Log.e("MainActivity", "Failed to process domain lists", error)
        val message = buildString {
            append("Belronex monitor: unable to fetch domain lists.")
            append("\nReason: ${error.message}")
            // fetchPublicIp swallows its own non-cancellation errors, so the IP lookup inside this
            // catch adds no new failure.
            val publicIp = fetchPublicIp(client)
            if (publicIp != null) {
                append("\nCurrent IP: ${publicIp.formatted()}")
            }
        }
        sendTelegramAlert(client, message)
        DomainResult(null, false)
    } finally {
        client.close()
    }
}

/**
 * Posts through the Telegram Bot API sendMessage method, passing chat id and text as parameters;
 * other errors are logged and dropped so alerting never changes the lookup result.
 */
private suspend fun sendTelegramAlert(client: HttpClient, message: String) {
    try {
        client.post("https://api.telegram.org/bot$TELEGRAM_BOT_TOKEN/sendMessage") {
            parameter("chat_id", TELEGRAM_CHAT_ID)
            parameter("text", message)
        }
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        Log.e("MainActivity", "Failed to notify Telegram", error)
    }
}

/**
 * Queries a JSON service first and pulls fields out by regex rather than a JSON parser; the first
 * quoted ip and country_name values found are used.
 */
private suspend fun fetchPublicIp(client: HttpClient): PublicIpInfo? {
    val ipRegex = Regex("\"ip\"\\s*:\\s*\"([^\"]+)\"")
    val countryRegex = Regex("\"country_name\"\\s*:\\s*\"([^\"]+)\"")

    val primary = try {
        val response = client.get("https://ipapi.co/json/")
        val body = response.bodyAsText()
        val ip = ipRegex.find(body)?.groupValues?.getOrNull(1)
        val country = countryRegex.find(body)?.groupValues?.getOrNull(1)
        // A body without an ip field, such as an error reply, counts as a miss and falls through
        // to the plain-text service.
        if (!ip.isNullOrBlank()) {
            PublicIpInfo(ip = ip, country = country)
        } else {
            null
        }
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        null
    }
    if (primary != null) return primary

    return fetchIpFromIpify(client)
}

/**
 * This service returns only the address as plain text, so country is always null here; a blank
 * body yields null.
 */
private suspend fun fetchIpFromIpify(client: HttpClient): PublicIpInfo? {
    return try {
        val response = client.get("https://api.ipify.org")
        val ip = response.bodyAsText().trim()
        if (ip.isNotEmpty()) PublicIpInfo(ip, null) else null
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        null
    }
}

/**
 * Joins up to three sections with a blank line between them. The IP line appears once: in the
 * region section when it exists, otherwise in the DNS section.
 */
private fun buildAlertMessage(
    publicIp: PublicIpInfo?,
    dnsFailures: List<String>,
    regionBlocks: List<String>,
    otherErrors: List<String>?
): String {
    val sections = mutableListOf<String>()

    if (regionBlocks.isNotEmpty()) {
        sections += buildString {
            append("Region Block Detected")
            if (publicIp != null) {
                append("\nUser IP : ${publicIp.formatted()}")
            }
            regionBlocks.forEach { append("\n$it") }
        }
    }

    if (dnsFailures.isNotEmpty()) {
        sections += buildString {
            append("ISP/DNS Block Detected (net::ERR_NAME_NOT_RESOLVED)")
            // The IP is skipped when region blocks exist because the region section has already
            // printed it.
            if (publicIp != null && regionBlocks.isEmpty()) {
                append("\nUser IP : ${publicIp.formatted()}")
            }
            dnsFailures.forEach { append("\n$it") }
        }
    }

    // This section never carries the IP line, so a message holding only other failures has no IP.
    if (otherErrors?.isNotEmpty() == true) {
        sections += buildString {
            append("Other failures")
            otherErrors.forEach { append("\n$it") }
        }
    }

    // With no section to report, a generic line plus the IP, when known, is returned instead.
    return if (sections.isEmpty()) {
        buildString {
            append("No working domain available. Please try again later.")
            if (publicIp != null) {
                append("\nUser IP : ${publicIp.formatted()}")
            }
        }
    } else {
        sections.joinToString("\n\n")
    }
}

/**
 * Shows a full-screen notice in two languages with a close button; the as? cast yields null
 * outside an Activity, and the button then does nothing.
 */
@Composable
private fun RegionBlockedMessage() {
    val context = LocalContext.current as? Activity
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Padding on both sides of the background gives a 24 dp outer margin and a 24 dp inner gap
        // around the grey panel.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .background(Color(0xFFF6F6F6))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "Region Blocked / ถูกบล็อกโซน",
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "This content is available only in certain regions. Please connect with a Thai IP (VPN / ISP) and try again.",
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "เนื้อหานี้ให้บริการเฉพาะผู้ชมในประเทศไทย โปรดเชื่อมต่อ VPN ที่มี IP ไทยแล้วลองใหม่อีกครั้ง",
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(24.dp))
            Button(onClick = { context?.finish() }) {
                Text(text = "Close / ปิด")
            }
        }
    }
}

/**
 * Uses the same panel layout as the region notice but has no button, so the user leaves with the
 * default back action.
 */
@Composable
private fun GenericFailureMessage() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .background(Color(0xFFF6F6F6))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "No working domain available. Please try again later.",
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = "ไม่มีโดเมนที่ใช้งานได้ โปรดลองใหม่อีกครั้งในภายหลัง",
                textAlign = TextAlign.Center
            )
        }
    }
}

private const val TELEGRAM_BOT_TOKEN = "YOUR_TELEGRAM_BOT_TOKEN"
private const val TELEGRAM_CHAT_ID = "YOUR_TELEGRAM_CHAT_ID"
/**
 * fetchDomainLists reads these sources in this order, and their lines supply the candidate
 * domains.
 */
private val DOMAIN_LIST_URLS = listOf(
    "https://mirror-a.example/list.html",
    "https://mirror-b.example/list.html"
)

/**
 * The WebView is created once in factory, loads url and is reported upward.
 * PopupHandlingChromeClient gets a lambda returning the last finished page URL, or the initial url
 * before any page has finished.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun StreamingWebView(
    url: String,
    onWebViewReady: (WebView?) -> Unit
) {
    val context = LocalContext.current
    val popupUrl = remember { mutableStateOf<String?>(null) }
    var webViewInstance by remember { mutableStateOf<WebView?>(null) }

    AndroidView(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.navigationBars),
        factory = {
            WebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                configureForStreaming(this)
                // Reset for each newly created view so a page URL from an earlier instance is not
                // handed to the chrome client.
                popupUrl.value = null

                webChromeClient = PopupHandlingChromeClient(this) {
                    popupUrl.value ?: url
                }
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, pageUrl: String?) {
                        super.onPageFinished(view, pageUrl)
                        popupUrl.value = pageUrl
                    }
                }

                // The cache is cleared before the first load, so each launch fetches the page
                // fresh.
                clearCache(true)
                loadUrl(url)
                webViewInstance = this
                onWebViewReady(this)
            }
        },
        update = { webView ->
            if (webView.url == null) {
                // update runs on recomposition; the reload happens only while the view has no
                // current URL, so later recompositions never reset navigation.
                webView.loadUrl(url)
            }
        }
    )

    // On disposal the parent is first told to drop its reference, so the back handler never
    // reaches a destroyed WebView.
    DisposableEffect(Unit) {
        onDispose {
            webViewInstance?.let { view ->
                onWebViewReady(null)
                view.destroy()
            }
        }
    }
}

/**
 * Turns on scripts, DOM storage, autoplay without a tap, script-opened windows, multiple windows
 * and wide viewports.
 */
private fun configureForStreaming(webView: WebView) {
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        mediaPlaybackRequiresUserGesture = false
        javaScriptCanOpenWindowsAutomatically = true
        setSupportMultipleWindows(true)
        databaseEnabled = true
        loadWithOverviewMode = true
        useWideViewPort = true
        userAgentString = userAgentString.replace("; wv", "") // Drop the WebView marker from the user agent.
    }
    // setAcceptCookie applies to the process-wide cookie manager, while the third-party cookie
    // setting is set for this WebView only.
    CookieManager.getInstance().setAcceptCookie(true)
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
}
