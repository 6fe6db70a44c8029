/*
 * Drives the main screen's tabs and back button: each tab's page must load its own address,
 * reselecting a tab must reload it, pages dropped by a rotation must be left alone, and back must
 * step through the home page's history before closing the activity.
 */
package com.telbero.android.app11675

import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Expected address by tab position; Home and Search both start at the shop's root.
     */
    private val pages = listOf(
        SHOP, SHOP, SHOP + "customer/account/index/", SHOP + "checkout/cart/", SHOP + "standorte/"
    )

    @Test
    fun eachTabLoadsItsPageAndReselectingReloadsIt() {
        val controller = AppLauncher.launchController(SHOP + "sale/")
        val main = controller.get()
        for (position in 1..4) {
            main.selectTab(position)
            assertEquals(pages[position], main.loadedUrl(position))
        }
        // The shared ConstantValue singleton is expected to hold the Branches address once that
        // tab was the last one selected.
        assertEquals(SHOP + "standorte/", ConstantValue.getInstance().url)
        // The deep link was loaded once; back on Home, the start page is loaded.
        main.selectTab(0)
        assertEquals(SHOP, main.loadedUrl(0))

        val oldPages = mutableListOf<WebView>()
        for (position in pages.indices) {
            main.selectTab(position)
            // Blanking the page first makes the reload visible: the reselect must load
            // pages[position] again rather than leave about:blank.
            main.webView(position).loadUrl("about:blank")
            main.selectTab(position)
            assertEquals(pages[position], main.loadedUrl(position))
            oldPages += main.webView(position)
        }

        // Once the pager or a rotation has dropped a page, reselecting its tab leaves it alone.
        val oldClients = oldPages.map { shadowOf(it).webViewClient }
        // The old WebViews must still have the same clients after every new tab is selected and
        // reselected, so the reselects did not reach the dropped pages.
        val rotated = controller.recreate().get()
        for (position in pages.indices) {
            rotated.selectTab(position)
            rotated.selectTab(position)
        }
        assertEquals(oldClients, oldPages.map { shadowOf(it).webViewClient })
    }

    @Test
    fun backWalksTheHomePageHistoryThenCloses() {
        val main = AppLauncher.launch(null)
        val home = shadowOf(main.webView(0))
        home.setCanGoBack(true)
        // With history, back makes the WebView go back once and keeps the activity open.
        main.onBackPressed()
        assertEquals(1, home.goBackInvocations)
        assertFalse(main.isFinishing)

        home.setCanGoBack(false)
        main.onBackPressed()
        // Idles the main looper so anything that back posts there has run before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }
}
