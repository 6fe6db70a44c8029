/*
 * With no active network, checks that the home and search pages load nothing, that a toast shows
 * connection_error_text, and that going back to a tab hides its loader even though no load took
 * place.
 */
package com.telbero.android.app11675

import android.net.ConnectivityManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    @Test
    fun offlinePagesLoadNothingHideTheLoaderAndToastTheConnectionError() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the active network before launch makes the app start offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        val main = AppLauncher.launch(null)
        assertNull(main.loadedUrl(0))
        assertEquals(app.getString(R.string.connection_error_text), ShadowToast.getTextOfLatestToast())

        val loader = main.page(0).findViewById<View>(R.id.progressView)!!
        // The loader is shown by hand so that the later GONE can only come from selecting Home
        // again.
        loader.visibility = View.VISIBLE
        main.selectTab(1)
        assertNull(main.loadedUrl(1))
        main.selectTab(0)
        assertEquals(View.GONE, loader.visibility)
    }
}
