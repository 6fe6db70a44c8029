/*
 * Drives the search tab of the main screen: an empty query toasts and loads nothing new, the
 * button and the keyboard's search action both load encoded results, reselecting the tab clears
 * the bar and returns to the shop's root, and a page finishing after a rotation must not crash.
 */
package com.telbero.android.app11675

import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchPageTest {

    @Test
    fun searchLoadsTheEncodedQueryAndReselectingClearsTheBar() {
        val controller = AppLauncher.launchController(null)
        val main = controller.get()
        main.selectTab(1)
        val bar = main.page(1).findViewById<EditText>(R.id.searchTextView)!!
        val searchButton = main.page(1).findViewById<Button>(R.id.searchBtn)!!

        searchButton.performClick()
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast())
        // The empty search leaves the tab's start page as the last load.
        assertEquals(SHOP, main.loadedUrl(1))

        bar.setText("cat & dog")
        searchButton.performClick()
        // The ampersand becomes %26, so it stays inside q instead of starting a new parameter.
        assertEquals(SHOP + "catalogsearch/result/?q=cat%20%26%20dog", main.loadedUrl(1))

        bar.setText("bone")
        // The keyboard's search action is expected to load the same encoded address as the button.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(SHOP + "catalogsearch/result/?q=bone", main.loadedUrl(1))

        main.selectTab(1)
        assertEquals("", bar.text.toString())
        assertEquals(SHOP, main.loadedUrl(1))

        // A page that finishes loading after a rotation detached its fragment doesn't crash.
        val oldWebView = main.webView(1)
        controller.recreate()
        // onPageFinished is called on the old WebView's client after recreate has replaced its
        // fragment; the test passes as long as this does not throw.
        shadowOf(oldWebView).webViewClient.onPageFinished(oldWebView, SHOP)
    }
}
