package com.telbero.android.app11675

import android.content.Intent
import android.os.Looper
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app's start. Robolectric stands in for the device, and this does the host's part as Android
 * does when the app is opened: creates the manifest's FirebaseInitProvider, starts SplashScreen
 * (with a deepLinkURL extra when one is given), lets its 3 s pass and starts the MainActivity that
 * it asked for, then prints what the main screen shows.
 *
 *     mvn -q test -Dtest=AppLauncher [-DdeepLinkURL=https://...]
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val main = launch(System.getProperty("deepLinkURL"))
        val tabs = main.binding.tabLayout
        // Fails the run if any tab has no text.
        println("Tabs: " + (0 until tabs.tabCount).joinToString(", ") { tabs.getTabAt(it)!!.text!! })
        println("Home page: " + main.loadedUrl(0))
    }

    companion object {
        /**
         * launch keeps only the activity. Callers that need recreate() use launchController.
         */
        fun launch(deepLinkUrl: String?): MainActivity = launchController(deepLinkUrl).get()

        fun launchController(deepLinkUrl: String?): ActivityController<MainActivity> {
            // Created before any activity, as the host creates the manifest's providers before the
            // app's screens.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
            val intent = Intent(RuntimeEnvironment.getApplication(), SplashScreen::class.java)
            deepLinkUrl?.let { intent.putExtra("deepLinkURL", it) }
            val splash = Robolectric.buildActivity(SplashScreen::class.java, intent).setup().get()
            // Runs the splash's tasks due within 3 s, including the one that starts MainActivity.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            // The started intent carries any deep link on to MainActivity.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
                .setup()
            // Runs what setup posted, so pages have loaded before callers read them.
            shadowOf(Looper.getMainLooper()).idle()
            return main
        }
    }
}
