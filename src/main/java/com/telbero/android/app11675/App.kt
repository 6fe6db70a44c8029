package com.telbero.android.app11675

import android.app.Application

class App : Application() {

    companion object {
        lateinit var instance: App


        var prefs: Prefs? = null

    }

    override fun onCreate() {
        super.onCreate()
        // Set before Prefs is built so nothing reading instance during startup sees it
        // uninitialised.
        instance = this
        // getPrefs() reads this field once and caches it, so replacing it later has no effect
        // there.
        prefs = Prefs(applicationContext)
    }

}

/*
  Global lazily initialised access to the app-wide Prefs instance
 */
private val prefsDelegate = lazy { App.prefs!! }

/**
 * Throws if called before App.onCreate has set App.prefs; after the first successful call the same
 * instance is returned.
 */
fun getPrefs(): Prefs = prefsDelegate.value
