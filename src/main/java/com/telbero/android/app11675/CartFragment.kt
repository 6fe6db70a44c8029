/*
 * Shows the cart page, baseUrl plus checkout/cart/, in a WebView and keeps it current. It reloads
 * the page on each resume. It also reloads whenever any preference in the intTab file changes
 * while its intTab value is 3. Each reload reconfigures the WebView through ServiceMethods,
 * attaches the JavaScript bridge and installs a client whose page callbacks call setLoading.
 * setLoading shows or hides the progress view and, through showLoader, blocks or restores touch on
 * the whole activity window. The back button steps through the WebView history and finishes the
 * activity once there is none left.
 */
package com.telbero.android.app11675

import android.content.Context
import android.content.SharedPreferences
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

import com.telbero.android.app11675.databinding.FragmentCartBinding

import androidx.fragment.app.Fragment

class CartFragment : Fragment() {

    private lateinit var binding: FragmentCartBinding
    lateinit var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
    val serviceMethod = ServiceMethods()

    companion object {
        private var isFirstLoad: Boolean = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCartBinding.inflate(inflater, container, false)
        // The callback is tied to viewLifecycleOwner, so it is removed together with the view and
        // cannot reach a binding that no longer exists.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.wvQualipet.canGoBack()) binding.wvQualipet.goBack()
                    else activity?.finish()
                }
            })

        // Reload the cart page whenever the selected tab switches to the cart
        sharedPreferenceChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, s ->
                Log.e("preferance", sharedPreferences.getInt("intTab", 0).toString())
                // This runs for a change to any key in the file, not only intTab. Only the stored
                // value 3 triggers a reload, and a missing key reads as 0, so no reload happens
                // until a tab value is written.
                if (sharedPreferences.getInt(
                        "intTab", 0
                    ) == 3
                ) {
                    // When the fragment is detached, activity is null and the page configuration
                    // is skipped, but the bridge and client below are still set on the WebView.
                    val c = activity?.baseContext
                    if (c != null) {
                        serviceMethod.webViewConfig(
                            "${serviceMethod.baseUrl}checkout/cart/",
                            binding.wvQualipet,
                            c,
                            binding.progressView
                        )
                    }
                    binding.wvQualipet.addJavascriptInterface(
                        AndroidAppBridgeInterface(), "AndroidAppBridgeInterface"
                    )
                    try {
                        binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                            override fun onPageStarted(
                                view: WebView?, url: String?, favicon: Bitmap?
                            ) {
                                super.onPageStarted(view, url, favicon)
                                setLoading(true, null)
                                // Clears HomeFragment's shared companion flag as soon as any cart
                                // page starts loading.
                                HomeFragment.isFirstLoad = false
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                setLoading(false, null)
                            }

                            override fun onReceivedError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                error: WebResourceError?
                            ) {
                                // The loader is cleared here too, so a failed request does not
                                // leave the window untouchable.
                                setLoading(false, null)
                                Log.e("weberror", error.toString())
                                if (c != null) {
                                    // c is the context captured when the listener ran, so the
                                    // toast goes through that base context even if it arrives
                                    // later.
                                    serviceMethod.showToast(error.toString(), c)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        // Unregistered in onDestroyView, so a destroyed view's binding is not driven.
        val prefs = activity?.getSharedPreferences("intTab", Context.MODE_PRIVATE)
        prefs?.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        return binding.root
    }

    /**
     * This repeats the listener's setup, so the cart page is loaded again every time the fragment
     * comes back into view.
     */
    override fun onResume() {
        super.onResume()
        val c = activity?.baseContext
        if (c != null) {
            serviceMethod.webViewConfig(
            "${serviceMethod.baseUrl}checkout/cart/",
            binding.wvQualipet,
            c,
            binding.progressView
        )
        }

        binding.wvQualipet.addJavascriptInterface(
            AndroidAppBridgeInterface(), "AndroidAppBridgeInterface"
        )
        try {
            binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                override fun onPageStarted(
                    view: WebView?, url: String?, favicon: Bitmap?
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
                    view: WebView?, request: WebResourceRequest?, error: WebResourceError?
                ) {
                    Log.e("error", error.toString())
                    if (c != null) {
                        serviceMethod.showToast(error.toString(), c)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // This uses the same file name and the same listener instance as the registration in
        // onCreateView, because the store only removes a listener that matches one it holds.
        activity?.getSharedPreferences("intTab", Context.MODE_PRIVATE)
            ?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    //<editor-fold desc="Loader Functions">
    fun setLoading(visibility: Boolean, progressValue: Int?) {
        // A null progressValue leaves the bar unchanged. Every call in this file passes null, so
        // in practice only the visibility changes.
        showLoader(visibility)
        if (visibility) {
            binding.progressView.visibility = View.VISIBLE
        } else {
            binding.progressView.visibility = View.GONE
        }
        if (progressValue != null) {
            binding.progressBar.progress = progressValue
        }
    }

    private fun showLoader(loading: Boolean) {
        if (loading) {
            hideKeyboard()
            // FLAG_NOT_TOUCHABLE makes the entire window ignore touches while a page loads. It
            // stays set until a later setLoading(false) clears it.
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun hideKeyboard() {
        val view: View? = activity?.currentFocus
        if (view != null) {
            // This point is reached only when a view has focus, which needs a non-null activity,
            // so the cast does not receive null from the safe call.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    //</editor-fold>
}
