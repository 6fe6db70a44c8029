/*
 * Shows the splash layout, waits three seconds, then starts MainActivity with the incoming
 * "deepLinkURL" extra and finishes itself; onDestroy drops the pending callback so a destroyed
 * splash never starts MainActivity.
 */
package com.telbero.android.app11675

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

class SplashScreen : AppCompatActivity() {
    var deepLinkUrl: String = ""
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        //Splash Screen
        handler.postDelayed({
            val extras: Bundle? = intent.extras

            intent.extras?.let { allExtras ->
                for (key in allExtras.keySet()) {
                    Log.e("bundle", key + " : " + if (allExtras.get(key) != null) allExtras.get(key) else "NULL")
                }
            }
            if (extras != null) {
                Log.e("extras", extras.get("deepLinkURL").toString())
                // When extras exist but lack the key, toString() on null yields the text "null",
                // which is passed on.
                deepLinkUrl = extras.get("deepLinkURL").toString()
            }

            // This local shadows the activity's intent property from here on.
            var intent: Intent = Intent(this, MainActivity::class.java)
            intent.putExtra("deepLinkURL", deepLinkUrl)
            startActivity(intent)
            finish()
        }, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash cancels the pending start; a rotated splash posts its own.
        handler.removeCallbacksAndMessages(null)
    }
}
