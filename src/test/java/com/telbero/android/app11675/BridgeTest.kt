/*
 * Checks the JavaScript bridge that the home page's WebView carries after launch: the cart count
 * it reports drives the badge on the Cart tab, a shared URL goes out through a share chooser, and
 * a link to another origin takes the bridge off.
 */
package com.telbero.android.app11675

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    @Test
    fun pageSetsTheCartBadgeAndSharesAUrl() {
        val main = AppLauncher.launch(null)
        val bridge = shadowOf(main.webView(0))
            .getJavascriptInterface("AndroidAppBridgeInterface") as AndroidAppBridgeInterface
        // Position 3 is the Cart tab, in the order LaunchTest asserts.
        val cartTab = main.binding.tabLayout.getTabAt(3)!!

        bridge.updateCartCount(3)
        assertEquals(3, cartTab.badge!!.number)
        // A count of zero removes the badge rather than showing 0.
        bridge.updateCartCount(0)
        assertNull(cartTab.badge)

        bridge.share(SHOP + "p/42")
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(SHOP + "p/42", send.getStringExtra(Intent.EXTRA_TEXT))

        val home = main.webView(0)
        // The client is called directly with a main-frame link, as the WebView would call it when
        // the user taps one.
        shadowOf(home).webViewClient.shouldOverrideUrlLoading(home, linkTo("https://other.example/"))
        assertNull(shadowOf(home).getJavascriptInterface("AndroidAppBridgeInterface"))
    }
}
