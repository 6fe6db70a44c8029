/*
 * Gives typed accessors over three private SharedPreferences files, each named after the single
 * key it stores. Setters use apply(), which updates memory at once and writes to disk in the
 * background. A write that changes a value notifies listeners on that file, such as the cart badge
 * and share listeners in MainActivity.
 */
package com.telbero.android.app11675

import android.content.Context
import android.content.SharedPreferences

class Prefs(context: Context) {
    private val APP_PREF_INT_EXAMPLE = "intExamplePref"

    private val APP_PREF_INT_TAB = "intTab"

    private val APP_PREF_STRING_URL = "stringUrl"

    private val cartCountPreferences: SharedPreferences =
        context.getSharedPreferences("intExamplePref", Context.MODE_PRIVATE)
    private val tabPreferences: SharedPreferences =
        context.getSharedPreferences("intTab", Context.MODE_PRIVATE)
    private val urlPreferences: SharedPreferences =
        context.getSharedPreferences("stringUrl", Context.MODE_PRIVATE)

    /**
     * The cart count, which reads as -1 here when unset, while MainActivity's listener reads the
     * same key with a default of 0.
     */
    var intExamplePref: Int
        get() = cartCountPreferences.getInt(APP_PREF_INT_EXAMPLE, -1)
        set(value) {
            cartCountPreferences.edit()
                .putInt(APP_PREF_INT_EXAMPLE, value)
                .apply()
        }

    /**
     * The last selected tab index, 0 when unset; MainActivity briefly writes 15 here before the
     * real index.
     */
    var intTab: Int
        get() = tabPreferences.getInt(APP_PREF_INT_TAB, 0)
        set(value) {
            tabPreferences.edit()
                .putInt(APP_PREF_INT_TAB, value)
                .apply()
        }

    /**
     * Writing a new value here opens MainActivity's share chooser while its listener is
     * registered, and an unset value reads as an empty string.
     */
    var stringUrl: String?
        get() = urlPreferences.getString(APP_PREF_STRING_URL, "")
        set(value) {
            urlPreferences.edit()
                .putString(APP_PREF_STRING_URL, value)
                .apply()
        }
}
