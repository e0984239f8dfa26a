/*
 * Keeps the WebView on the page that currentUrl names whenever a page asks for a new window.
 */
package online.belronex

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

class PopupHandlingChromeClient(
    private val webView: WebView,
    private val currentUrl: () -> String
) : WebChromeClient() {
    // Pages may ask for windows (ads mostly): open none, and bring the player page back where it was left.
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        val playerUrl = currentUrl()
        if (webView.url != playerUrl) {
            webView.loadUrl(playerUrl)
        }
        // False means no window was made, so resultMsg is left unsent.
        return false
    }
}
