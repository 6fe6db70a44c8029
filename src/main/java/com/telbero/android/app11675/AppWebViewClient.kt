package com.telbero.android.app11675

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The client of the shop's WebViews. A followed link keeps the JavaScript bridge only when it
 * leads, in the main frame, to the scheme, host and port of baseUrl, so a page of another origin
 * can't call the app.
 */
open class AppWebViewClient : WebViewClient() {
    /**
     * Parsed into base again on every check rather than cached, so the match always follows the
     * current baseUrl.
     */
    private val serviceMethod = ServiceMethods()

    /**
     * Subframe requests leave the bridge as it is; only main-frame navigations add or remove it.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request counts as main frame. The bridge stays only for main-frame
        // pages whose scheme, host and port match baseUrl.
        if (request?.isForMainFrame != false) {
            if (isAppOrigin(request?.url)) {
                view?.addJavascriptInterface(
                    AndroidAppBridgeInterface(),
                    "AndroidAppBridgeInterface"
                )
            } else {
                view?.removeJavascriptInterface("AndroidAppBridgeInterface")
            }
        }
        // The default returns false, so the WebView still loads the URL itself.
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Port is compared as parsed: -1 when absent, so an explicit 443 does not match a URL with no
     * port.
     */
    private fun isAppOrigin(uri: Uri?): Boolean {
        val base = Uri.parse(serviceMethod.baseUrl)
        return uri != null &&
            uri.scheme.equals(base.scheme, ignoreCase = true) &&
            uri.host.equals(base.host, ignoreCase = true) &&
            uri.port == base.port
    }
}
