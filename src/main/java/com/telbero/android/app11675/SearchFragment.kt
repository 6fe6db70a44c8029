/*
 * Hosts the shop site in a web view with a search bar above it, turning typed text into a catalog
 * search URL and loading it through ServiceMethods. onCreateView wires the back key, the keyboard
 * search action, the search button and two SharedPreferences listeners, and onResume loads the
 * base URL unless a search result is showing. loadView configures the web view, then installs a
 * client whose page callbacks toggle the loader, the search bar and the keyboard. State lives in
 * companion flags shared by every instance: isSearchTap keeps a search result across resumes, and
 * isOverride keeps the search bar hidden after a searched load or a link navigation. Both
 * preference listeners registered in onCreateView are unregistered in onDestroyView.
 */
package com.telbero.android.app11675

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.telbero.android.app11675.databinding.FragmentSearchBinding

class SearchFragment : Fragment() {

    private lateinit var binding: FragmentSearchBinding
    /**
     * Registered on the "intTab" preferences file, so it fires for a change to any key in that
     * file, but it acts only when the stored "intTab" value reads 1.
     */
    lateinit var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
    /**
     * Hides the search bar on any change to the "intExamplePref" file, whatever the key or value.
     */
    lateinit var cartCountListener: SharedPreferences.OnSharedPreferenceChangeListener
    private val serviceMethod: ServiceMethods = ServiceMethods()

    companion object {
        // Companion fields outlive a single fragment instance and are shared by all of them.
        private var isOverride: Boolean = false
        // True from a search until the "intTab" listener resets it; while true, onResume does not
        // reload the base URL over the result.
        private var isSearchTap: Boolean = false
        private var isFirstLoad: Boolean = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Captured once here and reused by the listeners below; if it is null, keyboard hiding and
        // toasts are skipped.
        val ctx = activity?.baseContext
        binding = FragmentSearchBinding.inflate(inflater, container, false)

        // Bound to the view lifecycle, so it stops when the view is destroyed; back steps through
        // web history first and finishes the activity only when none is left.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.wvQualipet.canGoBack()) {
                        binding.wvQualipet.goBack()
                    } else {
                        activity?.finish()
                    }
                }
            })

        // The search bar starts hidden; onPageFinished or a scroll to the top reveals it.
        binding.searchEntireView.visibility=View.INVISIBLE
        sharedPreferenceChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
                Log.e("preferance",prefs.getInt("intTab",0).toString())
                // A value of 1 resets the screen: the search flag and text are cleared and the
                // base URL loads with no override, so the bar shows again once the page finishes.
                if (prefs.getInt("intTab",0) == 1){
                    isSearchTap= false
                    binding.searchTextView.setText("")
                    loadView(serviceMethod.baseUrl, false)
                }
            }

        activity?.getSharedPreferences("intTab", Context.MODE_PRIVATE)
            ?.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)




        cartCountListener =
            SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
                binding.searchEntireView.visibility=View.INVISIBLE
            }

        activity?.getSharedPreferences("intExamplePref", Context.MODE_PRIVATE)
            ?.registerOnSharedPreferenceChangeListener(cartCountListener)

        binding.searchTextView.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val inputText = v.text.toString()

                // Only an empty string is rejected; whitespace-only input is still searched. The
                // text is encoded into the query.
                if (inputText != "") {
                    if (ctx != null) {
                        hideKeyboardFrom(ctx, binding.searchTextView)
                    }
                    isSearchTap = true
                    // Example: "dog food" gives baseUrl + "catalogsearch/result/?q=dog%20food";
                    // passing true keeps the search bar hidden over the results.
                    loadView(serviceMethod.baseUrl + "catalogsearch/result/?q=" + Uri.encode(inputText), true)
                } else {
                    if (ctx != null) {
                        serviceMethod.showToast("Please enter a value", ctx)
                    }
                }

                // Return true to indicate that the event was consumed
                true
            } else {
                // Return false to indicate that the event was not consumed
                false

            }
        }




        binding.searchBtn.setOnClickListener {
            // Same input rule and URL as the keyboard search action above, so both paths behave
            // alike.
            val inputText = binding.searchTextView.text.toString()

            if (inputText != "") {
                if (ctx != null) {
                    hideKeyboardFrom(ctx, binding.searchTextView)
                }
                isSearchTap = true
                loadView(serviceMethod.baseUrl + "catalogsearch/result/?q=" + Uri.encode(inputText), true)
            } else {
                if (ctx != null) {
                    serviceMethod.showToast("Please enter a value", ctx)
                }
            }
        }

        // Only hides the keyboard; it does not navigate.
        binding.backButton.setOnClickListener {
            if (ctx != null) {
                hideKeyboardFrom(ctx, binding.searchTextView)
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Reloads the base URL on each resume unless a search result is showing.
        if (!isSearchTap) {
            loadView(serviceMethod.baseUrl, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The file names must match those used in onCreateView, or the listeners would stay
        // registered past this view.
        activity?.getSharedPreferences("intTab", Context.MODE_PRIVATE)
            ?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        activity?.getSharedPreferences("intExamplePref", Context.MODE_PRIVATE)
            ?.unregisterOnSharedPreferenceChangeListener(cartCountListener)
    }

    /**
     * Configures and loads the web view through ServiceMethods, then replaces the plain client set
     * there with an AppWebViewClient subclass and adds a scroll listener; overrideFlag is stored
     * in isOverride before the client that reads it is installed.
     */
    fun loadView(urlString: String, overrideFlag: Boolean) {
        val ctx = activity?.baseContext
        if (ctx != null) {
            serviceMethod.webViewConfig(urlString, binding.wvQualipet, ctx, binding.progressView)

        }
        isOverride = overrideFlag
        // Added again on each call under the same name.
        binding.wvQualipet.addJavascriptInterface(
            AndroidAppBridgeInterface(),
            "AndroidAppBridgeInterface"
        )

        try {
            binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    setLoading(true, null)
                    // Writes HomeFragment's companion flag, not the one declared in this class.
                    HomeFragment.isFirstLoad = false

                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Any open keyboard is hidden first; the branch below reopens it on the search
                    // field only when isOverride is false.
                    hideKeyboard()
                    if (!isOverride) {
                        binding.searchEntireView.visibility=View.VISIBLE
                        binding.searchTextView.requestFocus()
                        // Once the fragment is detached there is no input manager, and no keyboard
                        // is shown.
                        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.showSoftInput(binding.searchTextView, InputMethodManager.SHOW_IMPLICIT)
                    } else{
                        binding.searchEntireView.visibility=View.INVISIBLE
                    }
                    setLoading(false, null)

                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Marks the load as a link navigation, so the following onPageFinished and any
                    // scroll to the top keep the search bar hidden.
                    isOverride = true
                    binding.searchEntireView.visibility=View.INVISIBLE
                    // The client it extends keeps the bridge only on the shop's own origin.
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Logs and toasts the error object's string form; showToast drops that text if
                    // it contains "@".
                    Log.e("error", "$error")
                    if (ctx != null) {
                        serviceMethod.showToast("$error", ctx)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // At scroll position 0 the bar reappears unless isOverride is set; any other position
        // hides it.
        binding.wvQualipet.setOnScrollChangeListener(View.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY == 0) {

                if (!isOverride) {
                    binding.searchEntireView.visibility=View.VISIBLE
                }

            } else {
                binding.searchEntireView.visibility=View.INVISIBLE
            }

        })
    }

    /**
     * Uses the given view's window token with no flags, so it works from the captured context even
     * when no view holds focus.
     */
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows the progress view and blocks touches on the whole window while loading; progressValue,
     * when not null, sets the bar's progress, and every call in this class passes null.
     */
    fun setLoading(visibility: Boolean, progressValue: Int?) {
        showLoader(visibility)
        if (visibility) {
            binding.progressView.visibility = View.VISIBLE
        } else {
            binding.progressView.visibility = View.GONE
        }

        progressValue?.let {
            binding.progressBar.progress = it
        }
    }

    private fun showLoader(isLoading: Boolean) {
        if (isLoading) {
            hideKeyboard()
            // FLAG_NOT_TOUCHABLE stops the window taking touches until the clearFlags call in the
            // false branch, so each setLoading(true) needs a later setLoading(false).
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Hides keyboard.
     */
    private fun hideKeyboard() {
        // Acts only when the activity has a focused view, whose window token it needs.
        val focusedView = activity?.currentFocus
        if (focusedView != null) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
