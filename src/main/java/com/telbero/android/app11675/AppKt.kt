@file:JvmName("AppKt")

package com.telbero.android.app11675

/*
  Global lazily initialised access to the app-wide Prefs instance
 */
private val prefsDelegate = lazy { App.prefs!! }

/**
 * Throws if called before App.onCreate has set App.prefs; after the first successful call the same
 * instance is returned.
 */
fun getPrefs(): Prefs = prefsDelegate.value
