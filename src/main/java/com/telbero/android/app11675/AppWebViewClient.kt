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
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request?.isForMainFrame != false) {
            val base = Uri.parse(ServiceMethods().baseUrl)
            val url = request?.url
            if (url != null &&
                url.scheme.equals(base.scheme, ignoreCase = true) &&
                url.host.equals(base.host, ignoreCase = true) &&
                url.port == base.port
            ) {
                view?.addJavascriptInterface(AndroidAppBridgeInterface(), "AndroidAppBridgeInterface")
            } else {
                view?.removeJavascriptInterface("AndroidAppBridgeInterface")
            }
        }
        // The default returns false, so the WebView still loads the URL itself.
        return super.shouldOverrideUrlLoading(view, request)
    }
}
