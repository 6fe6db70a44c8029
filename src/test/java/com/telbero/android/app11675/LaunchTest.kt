/*
 * Launches through the splash screen with a deep link, then checks the five tab titles in order
 * and that the home page at position 0 loaded the deep link rather than the shop's start page.
 */
package com.telbero.android.app11675

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashHandsTheDeepLinkToTheHomePageUnderFiveTabs() {
        val main = AppLauncher.launch("https://www.shop.example/sale/")

        val tabs = main.binding.tabLayout
        assertEquals(
            listOf("Home", "Search", "Loyalty card", "Cart", "Branches"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )
        assertEquals("https://www.shop.example/sale/", main.loadedUrl(0))
    }
}
