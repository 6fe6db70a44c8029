package com.telbero.android.app11675

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Loaded URLs are compared with this, so it has to match the app's base URL.
 */
const val SHOP = "https://www.shop.example/"

/** Taps the tab at position (a second tap reselects it) and lets the pager settle. */
fun MainActivity.selectTab(position: Int) {
    binding.tabLayout.getTabAt(position)!!.select()
    // Runs whatever the tab switch posted within 1 s.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

/** The view of the page at position, once the pager has shown it. */
fun MainActivity.page(position: Int): View =
    supportFragmentManager.findFragmentByTag("f$position")!!.requireView()

fun MainActivity.webView(position: Int): WebView = page(position).findViewById(R.id.wvQualipet)!!

/**
 * null when nothing was loaded, as when offline.
 */
fun MainActivity.loadedUrl(position: Int): String? = shadowOf(webView(position)).lastLoadedUrl

/** What the WebView hands its client when the user taps a link to url. */
fun linkTo(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // Marked main frame so the client runs its origin check.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
