/*
 * Receives calls from page JavaScript through a WebView bridge; every method writes a log line,
 * and the cart-count and share calls also store their value in the app-wide Prefs.
 */
package com.telbero.android.app11675

import android.util.Log
import android.webkit.JavascriptInterface

class AndroidAppBridgeInterface {

    @JavascriptInterface
    fun userLoggedIn(name: String) {
        Log.e("name", name)
    }

    @JavascriptInterface
    fun userLoggedOut(name: String) {
        Log.e("Log", "Logged Out")
    }

    @JavascriptInterface
    fun updateCartCount(count: Int) {
        Log.e("Cartcount", count.toString())
        getPrefs().intExamplePref = count
    }

    @JavascriptInterface
    fun share(url: String) {
        Log.e("URL", url)
        getPrefs().stringUrl = url
    }


}
