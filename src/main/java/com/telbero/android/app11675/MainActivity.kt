/*
 * Hosts the app's five-tab screen, where a ViewPager2 fed by PagerAdapter is bound to a TabLayout
 * and each page selection stores that page's address in ConstantValue. Two SharedPreferences
 * change listeners, registered in onCreate and removed in onDestroy, link the Prefs storage to the
 * UI. A change in the cart-count file updates the cart tab badge, and a change in the URL file
 * opens a share chooser. onCreate also fetches the FCM token and passes its own launch intent
 * through onNewIntent.
 */
package com.telbero.android.app11675

import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.telbero.android.app11675.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    companion object {
        private var isFirstLoad = true
    }

    val NOTIFICATION_CHANNEL_ID = "10001"

    private val default_notification_channel_id = "default"

    /**
     * Tab labels in page order, where index i pairs with tabIconsArray[i] and with PagerAdapter
     * position i, so all three must keep the same five entries in the same order.
     */
    val tabTitleArray = arrayOf(
        R.string.home_fragment_text,
        R.string.search_fragment_text,
        R.string.loyalty_fragment_text,
        R.string.cart_fragment_text,
        R.string.branches_fragment_text
    )

    val tabIconsArray = arrayOf(
        R.drawable.ic_home,
        R.drawable.ic_search,
        R.drawable.ic_loyalty_card,
        R.drawable.ic_cart,
        R.drawable.ic_location
    )

    /**
     * These are held in fields because SharedPreferences keeps registered listeners only weakly,
     * and a listener held only in a local could be collected and stop firing. The same instances
     * are also needed to unregister in onDestroy.
     */
    lateinit var cartCountListener: SharedPreferences.OnSharedPreferenceChangeListener
    lateinit var shareUrlListener: SharedPreferences.OnSharedPreferenceChangeListener
    lateinit var binding: ActivityMainBinding
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    lateinit var deepLinkUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        val root: View = binding.root
        setContentView(root)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val viewPager = binding.viewPager
        val tabLayout = binding.tabLayout

        val pagerAdapter = PagerAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = pagerAdapter
        // Swiping is turned off, so pages change only through tab taps.
        viewPager.isUserInputEnabled = false
        // Called once for each tab with its position, so position 2, for example, gets the loyalty
        // title and the loyalty card icon.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            tab.text =
                resources.getString(tabTitleArray[position])
            tab.setIcon(tabIconsArray[position])
        }.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                // Writing 15 and then the position makes the stored intTab value differ from its
                // previous value, so reselecting the same tab still counts as a change for
                // listeners on that file. The value 15 lies outside the 0–4 tab range.
                getPrefs().intTab = 15
                getPrefs().intTab = tab.position
            }
        })
        // Keeps ConstantValue's url in step with the visible page, built from ServiceMethods'
        // baseUrl. For example, selecting page 3 stores baseUrl + "checkout/cart/", while pages 0
        // and 1 both store baseUrl alone.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val methods = ServiceMethods()
                when (position) {
                    0 -> ConstantValue.getInstance().url = methods.baseUrl
                    1 -> ConstantValue.getInstance().url = methods.baseUrl
                    2 -> ConstantValue.getInstance().url =
                        methods.baseUrl + "loyalty/account/"
                    3 -> ConstantValue.getInstance().url =
                        methods.baseUrl + "checkout/cart/"
                    4 -> ConstantValue.getInstance().url =
                        methods.baseUrl + "standorte/"
                }
            }
        })

        /**
         * SharedPreferences Reference for showing cart count value on cart icon bottom navigation
         */
        cartCountListener =
            SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                Log.e("preferance", preferences.getInt("intExamplePref", 0).toString())
                // Reads the count that Prefs.intExamplePref writes into this same file. The
                // listener ignores which key changed, so any write to the file re-reads it, and a
                // missing value reads as 0 here and removes the badge.
                val i = preferences.getInt("intExamplePref", 0)
                if (i == 0) {
                    // Index 3 is the cart tab in tabTitleArray order.
                    val tab: TabLayout.Tab = binding.tabLayout.getTabAt(3)!!
                    tab.removeBadge()
                } else {
                    Log.e("in preferance", i.toString())
                    val tab: TabLayout.Tab = binding.tabLayout.getTabAt(3)!!
                    // Creates the badge on first use and reuses it afterwards, so a count of 4
                    // followed by 7 updates one badge to show 7.
                    val badgeDrawable = tab.orCreateBadge
                    badgeDrawable.number = i
                    badgeDrawable.isVisible = true
                }
            }
        // This file name matches the one Prefs opens for the cart count, which is what links Prefs
        // writes to the badge listener.
        val sharedPreferences = getSharedPreferences("intExamplePref", MODE_PRIVATE)
        sharedPreferences.registerOnSharedPreferenceChangeListener(cartCountListener)

        shareUrlListener =
            SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                Log.e("preferance", preferences.getString("stringUrl", "").toString())
                // Any change in the URL file, for example a write through Prefs.stringUrl, opens
                // the system share sheet with the stored text.
                val stringUrl = preferences.getString("stringUrl", "")
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, stringUrl)
                startActivity(Intent.createChooser(sharingIntent, "Share via"))
            }
        val sharedPreferencesUrl = getSharedPreferences("stringUrl", MODE_PRIVATE)
        sharedPreferencesUrl.registerOnSharedPreferenceChangeListener(
            shareUrlListener
        )

        /**
         *         Getting Firebase token for receiving notifications from FCM
         */
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            if (BuildConfig.DEBUG) {
                Log.d("tag", task.result.toString())
            }
            Firebase.messaging.isAutoInitEnabled = true
        }
        // Runs the launch intent through the same extras handling used for intents delivered
        // later.
        onNewIntent(intent)
    }

    /**
     * Removes both listeners registered in onCreate so they no longer fire into this destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        getSharedPreferences("intExamplePref", MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(cartCountListener)
        getSharedPreferences("stringUrl", MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(shareUrlListener)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val dataIntent = intent.extras
        // The deepLinkURL extra is logged only when the intent carries extras.
        if (dataIntent != null) {
            Log.e("newToken", dataIntent["deepLinkURL"].toString())
        }
        if (dataIntent != null && dataIntent.containsKey("NotificationMessage")) {
            dataIntent.getString("NotificationMessage")
        }
    }

    /**
     * While loading, the keyboard is hidden and FLAG_NOT_TOUCHABLE stops the window from taking
     * touches, and passing false clears the flag again.
     */
    private fun showLoader(loading: Boolean) {
        if (loading) {
            hideKeyboard()
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun showToast(message: String) {
        // Messages that contain an @ are not shown.
        if (!message.contains("@")) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showAlert(response: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Token")
        builder.setMessage(response)
        // This is the only button, and with setCancelable(false) below, back presses and outside
        // taps do not close the dialog, so this button is the way to dismiss it.
        builder.setNeutralButton("Cancel") { dialog, which ->
            Toast.makeText(
                applicationContext,
                "clicked cancel\n operation cancel",
                Toast.LENGTH_LONG
            ).show()
        }
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * True only when there is an active network that is connected or connecting; with no active
     * network it is false.
     */
    val isReachable: Boolean
        get() {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            return netInfo != null && netInfo.isConnectedOrConnecting
        }
}
