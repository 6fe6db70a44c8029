/*
 * Shows the account page under the ServiceMethods base URL in a WebView, loading it on every
 * resume and again whenever the "intTab" preferences file changes while its "intTab" value is 2.
 * Each load runs webViewConfig, attaches a JavaScript bridge and installs a client whose
 * page-start and page-finish callbacks drive setLoading, which toggles the progress view and
 * blocks window touches while a page loads. Back presses step through WebView history and finish
 * the activity once none is left. The preference listener is registered in onCreateView and
 * removed in onDestroyView, so the two calls must stay paired.
 */
package com.telbero.android.app11675

import android.content.Context
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.telbero.android.app11675.databinding.FragmentLoyaltyCardBinding

class LoyaltyCardFragment : Fragment() {
    private val serviceMethod = ServiceMethods()

    /**
     * Kept in a field so onDestroyView can unregister the very instance registered earlier; the
     * preferences object holds listeners only weakly, so the field also keeps this one alive.
     */
    lateinit var sharedPreferenceChangeListener: OnSharedPreferenceChangeListener

    private lateinit var binding: FragmentLoyaltyCardBinding


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentLoyaltyCardBinding.inflate(inflater, container, false)

        // Tied to viewLifecycleOwner, so the callback is dropped with the view; created enabled,
        // so it intercepts every back press while the view exists.
        this.activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.wvQualipet.canGoBack()) {
                        binding.wvQualipet.goBack()
                    } else {
                        activity?.finish()
                    }
                }
            })
        // Reload the account page when the selected tab index becomes 2
        sharedPreferenceChangeListener =
            OnSharedPreferenceChangeListener { sharedPreferences, key ->
                Log.e("preferance", sharedPreferences.getInt("intTab", 0).toString())
                // The listener fires for a change to any key in the file, so the tab value is read
                // again here: writing 2 triggers a reload, writing 1 does nothing, and changing
                // another key while the value is already 2 reloads again.
                if (sharedPreferences.getInt("intTab", 0) == 2) {
                    // When the fragment has no activity, the context is null and the page load is
                    // skipped, but the bridge and client below are still set.
                    val context = activity?.baseContext
                    context?.let {
                        serviceMethod.webViewConfig(
                            serviceMethod.baseUrl + "customer/account/index/",
                            binding.wvQualipet,
                            context,
                            binding.progressView
                        )
                    }
                    binding.wvQualipet.addJavascriptInterface(AndroidAppBridgeInterface(),
                        "AndroidAppBridgeInterface")
                    try {
                        // Each reload installs a fresh client, replacing the one set by onResume
                        // or by an earlier change.
                        binding.wvQualipet.webViewClient = object : AppWebViewClient() {

                            override fun onPageStarted(
                                view: WebView?,
                                url: String?,
                                favicon: Bitmap?,
                            ) {
                                super.onPageStarted(view, url, favicon)
                                setLoading(true, null)
                                // Clears the flag on HomeFragment, not the private one in this
                                // class's companion, on every page start.
                                HomeFragment.isFirstLoad = false
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                setLoading(false, null)
                            }

                            override fun onReceivedError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                error: WebResourceError?,
                            ) {
                                Log.e("error", error.toString())
                                context?.let {
                                    serviceMethod.showToast(
                                        error.toString(),
                                        it
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


            }
        activity?.getSharedPreferences("intTab", 0)
            ?.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)

        return binding.root
    }

    /**
     * Repeats the load sequence from the preference listener, so returning to the fragment always
     * reloads the account page.
     */
    override fun onResume() {
        super.onResume()
        val context = activity?.baseContext
        context?.let {
            serviceMethod.webViewConfig(
                serviceMethod.baseUrl + "customer/account/index/",
                binding.wvQualipet,
                context,
                binding.progressView
            )
        }
        binding.wvQualipet.addJavascriptInterface(AndroidAppBridgeInterface(),
            "AndroidAppBridgeInterface")
        try {
            binding.wvQualipet.webViewClient = object : AppWebViewClient() {

                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?,
                ) {
                    super.onPageStarted(view, url, favicon)
                    setLoading(true, null)
                    HomeFragment.isFirstLoad = false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    setLoading(false, null)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    Log.e("error", error.toString())
                    // Uses the context captured at resume time; if it was null, the error is only
                    // logged.
                    context?.let { serviceMethod.showToast(error.toString(), it) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Without this call the listener would outlive the view and touch a stale binding on the next
     * change.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.getSharedPreferences("intTab", 0)
            ?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    /**
     * Both callers pass null, so the progress bar value is left unchanged and only visibility
     * switches, for example true gives VISIBLE with touches blocked.
     */
    fun setLoading(visibility: Boolean, progressValue: Int?) {
        showLoader(visibility)
        if (visibility) {
            binding.progressView.visibility = View.VISIBLE
        } else {
            binding.progressView.visibility = View.GONE
        }

        progressValue?.let { binding.progressBar.progress = it }
    }

    /**
     * setFlags with the same value as mask changes only the not-touchable bit, and touches stay
     * blocked until a finished page clears it.
     */
    private fun showLoader(isLoading: Boolean) {
        if (isLoading) {
            hideKeyboard()
            // Block touches while a page is loading
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )

        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs that view's window
     * token.
     */
    private fun hideKeyboard() {
        val view = activity?.currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    companion object {

        private var isFirstLoad = true
    }
}
