/*
 * Starts SearchActivity with a searchText extra and checks that it loads the shop's results for
 * the encoded text, that back walks the WebView's history before finishing, that a link keeps the
 * bridge only on the shop's origin, and that offline it toasts instead of loading.
 */
package com.telbero.android.app11675

import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun start(searchText: String): SearchActivity {
        // The activity takes its query from the searchText extra.
        val intent = Intent(app, SearchActivity::class.java).putExtra("searchText", searchText)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    @Test
    fun loadsTheEncodedSearchAndBackWalksItsHistory() {
        val activity = start("dry food")
        val webView = shadowOf(activity.findViewById<WebView>(R.id.wvQualipet))
        // The space in the q parameter is encoded as %20, not as +.
        assertEquals(SHOP + "catalogsearch/result/?q=dry%20food", webView.lastLoadedUrl)

        webView.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)

        webView.setCanGoBack(false)
        activity.onBackPressed()
        // Here isFinishing is true straight after the call, with no idling of the looper.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLinkToAnotherOriginTakesTheBridgeAway() {
        val webView = start("dry food").findViewById<WebView>(R.id.wvQualipet)
        val client = shadowOf(webView).webViewClient

        // Returning false lets the WebView load the link itself; only the bridge is changed.
        assertFalse(client.shouldOverrideUrlLoading(webView, linkTo("https://other.example/")))
        assertNull(shadowOf(webView).getJavascriptInterface("AndroidAppBridgeInterface"))
        // A link back to the shop's origin adds the bridge again.
        client.shouldOverrideUrlLoading(webView, linkTo(SHOP + "p/42"))
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidAppBridgeInterface"))
    }

    @Test
    fun offlineToastsInsteadOfLoading() {
        // Set before start, since the page is loaded while the activity is set up.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = start("dry food")
        assertNull(shadowOf(activity.findViewById<WebView>(R.id.wvQualipet)).lastLoadedUrl)
        assertEquals("No Internet Connectivity. Please try again!", ShadowToast.getTextOfLatestToast())
    }
}
