package com.telbero.android.app11675

/**
 * What Android's build generates for a debug build.
 */
object BuildConfig {
    /**
     * Being a const, the value is inlined wherever it is read.
     */
    const val DEBUG = true
}
