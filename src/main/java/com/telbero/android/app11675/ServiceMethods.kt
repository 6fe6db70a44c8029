/*
 * Holds the shop's base URL and helper routines for a web view: configuring settings and cookies
 * before loading a URL, toggling a progress view, showing toasts and checking connectivity.
 * webViewConfig is the entry point; it calls isReachable and, when offline, calls setLoading and
 * showToast instead of loading. Beyond baseUrl the class keeps no state, so each caller can create
 * its own instance.
 */
package com.telbero.android.app11675

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

class ServiceMethods {

    val baseUrl = "https://www.shop.example/"

    fun webViewConfig(
        urlString: String,
        wvQualipet: WebView,
        context: Context,
        progressView: View
    ) {

        // Plain clients are set here, so a caller that needs custom callbacks must assign its own
        // client after this call.
        wvQualipet.webViewClient = WebViewClient()
        wvQualipet.webChromeClient = WebChromeClient()

        wvQualipet.settings.loadWithOverviewMode = true
        wvQualipet.settings.useWideViewPort = true
        wvQualipet.settings.javaScriptEnabled = true


        wvQualipet.settings.pluginState = WebSettings.PluginState.ON
        wvQualipet.settings.allowFileAccess = false
        wvQualipet.settings.domStorageEnabled = true
        wvQualipet.settings.setSupportZoom(false)
        wvQualipet.settings.builtInZoomControls = false
        // Pages are always fetched from the network rather than from the cache.
        wvQualipet.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        wvQualipet.settings.allowContentAccess = true
        wvQualipet.settings.mediaPlaybackRequiresUserGesture = true
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are accepted for this web view only.
        cookieManager.setAcceptThirdPartyCookies(wvQualipet, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is on only when the app is built as debuggable.
            WebView.setWebContentsDebuggingEnabled(
                (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        }

        // set the app cookies
        CookieManager.getInstance().setCookie(urlString,"QUALIPET-IS-MOBILE-APP=mobile; path=/")
        // Both cookies are set for urlString's address with path /, so they apply to every path on
        // that site.
        CookieManager.getInstance().setCookie(urlString,"QUALIPET-MOBILE-APP-PLATFORM=android; path=/")


        // When offline nothing loads: the progress view is hidden and a connection error toast is
        // shown.
        if (isReachable(context)) {
            wvQualipet.loadUrl(urlString)
        } else {
            setLoading(false, null, progressView)
            showToast(context.resources.getString(R.string.connection_error_text), context)
        }

    }

    fun setLoading(visibility: Boolean, progressValue: Int?, progressView: View) {
        if (visibility) {
            progressView.visibility = View.VISIBLE
        } else {
            progressView.visibility = View.GONE
        }

    }

    /**
     * Any message containing "@" is dropped silently, including error text that happens to hold
     * one.
     */
    fun showToast(message: String, context: Context) {
        if (!message.contains("@")) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

   private fun showAlert(message: String, ctx: Context) {
        val alertDialogBuilder = AlertDialog.Builder(ctx)
        alertDialogBuilder.setTitle("Token")
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setNeutralButton("Cancel") { _, _ ->
            Toast.makeText(ctx, "clicked cancel\n operation cancel", Toast.LENGTH_LONG).show()
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

   /**
    * True only when an active network exists and is connected or connecting; it does not show that
    * the site itself answers.
    */
   fun isReachable(context: Context): Boolean {
        // Check the internet connection
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting
    }



}
