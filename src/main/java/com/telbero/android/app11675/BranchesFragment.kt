/*
 * Shows the branch-locations page in a WebView and keeps it working as the user moves around the
 * app. The page is set up with the base URL plus "standorte/" in onResume, and again whenever the
 * "intTab" preferences file changes while intTab holds 4. Each setup attaches the JavaScript
 * bridge and a client that calls setLoading around every page load. While a page loads, the
 * keyboard is hidden and the window stops taking touches. The Back key walks the WebView history
 * before it closes the activity.
 */
package com.telbero.android.app11675

import android.app.Activity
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
import androidx.fragment.app.Fragment

import com.telbero.android.app11675.databinding.FragmentBranchesBinding

class BranchesFragment: Fragment() {
    private lateinit var binding:FragmentBranchesBinding
    val serviceMethod = ServiceMethods()
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and
     * because onDestroyView must unregister this same instance.
     */
    lateinit var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentBranchesBinding.inflate(inflater,container,false)
        // Bound to viewLifecycleOwner, so the callback is removed together with the view. Back
        // goes to the previous WebView page and finishes the activity only when there is no page
        // left in the history.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (binding.wvQualipet.canGoBack()) {
                        binding.wvQualipet.goBack()

                    } else {
                        activity?.finish()
                    }
                }
            })
        sharedPreferenceChangeListener=
            SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
                Log.e("preferance", sharedPreferences.getInt("intTab", 0).toString())
                // The key argument is ignored: any change in the file re-runs the setup while
                // intTab reads 4. Writing 4 reloads the page, and so does changing another key
                // while intTab is still 4.
                if (sharedPreferences.getInt("intTab", 0)==4) {
                    // When the fragment is detached this is null, so no page is configured and
                    // load errors raise no toast.
                    val context = activity?.baseContext
                    context?.let { serviceMethod.webViewConfig(serviceMethod.baseUrl+"standorte/",binding.wvQualipet,it,binding.progressView)}
                    // Lets page script call the bridge under this name; the WebView exposes the
                    // object only to pages loaded after it is added.
                    binding.wvQualipet.addJavascriptInterface(AndroidAppBridgeInterface(), "AndroidAppBridgeInterface")

                    try {
                        // This client replaces any client set earlier, so loading state and error
                        // toasts come from it alone.
                        binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                            override fun onPageStarted(
                                view: WebView?,
                                url: String?,
                                favicon: Bitmap?
                            ) {
                                super.onPageStarted(view, url, favicon)
                                // Also blocks touches on the whole window until onPageFinished
                                // calls setLoading(false).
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
                                error: WebResourceError?
                            ) {
                                Log.e("error", error.toString())
                                // The context captured above may be null, and showToast is only
                                // called with a real one.
                                if (context != null) {
                                    serviceMethod.showToast(error.toString(), context)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        // The file is named "intTab", the same name as the int key the listener reads.
        val sharedPrefs = activity?.getSharedPreferences("intTab", Context.MODE_PRIVATE)
        sharedPrefs?.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        return binding.root
    }

    /**
     * Runs the same setup as the listener each time the fragment resumes, so coming back to this
     * screen configures the branch URL again.
     */
    override fun onResume() {
        super.onResume()
        val context = activity?.baseContext
        context?.let { serviceMethod.webViewConfig(serviceMethod.baseUrl+"standorte/",binding.wvQualipet,it,binding.progressView)}
        binding.wvQualipet.addJavascriptInterface(AndroidAppBridgeInterface(), "AndroidAppBridgeInterface")

        try {
            binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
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
                    error: WebResourceError?
                ) {
                    Log.e("error", error.toString())
                    if (context != null) {
                        serviceMethod.showToast(error.toString(), context)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters before the binding goes stale, so a later preference change cannot touch views
     * that are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.getSharedPreferences("intTab", Context.MODE_PRIVATE)
            ?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    companion object {
        private var isFirstLoad: Boolean = true
    }

    /**
     * Passing null for progress leaves the bar value as it is, and every call in this class passes
     * null.
     */
    fun setLoading(loading: Boolean, progress: Int?) {
        showLoader(loading)
        if (loading)
            binding.progressView.visibility = View.VISIBLE
        else
            binding.progressView.visibility = View.GONE
        progress?.let {
            binding.progressBar.progress = it
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE applies to the whole activity window, not only the WebView, so every
     * loading start needs a matching finish to bring touch back.
     */
    private fun showLoader(loading: Boolean) {
        if (loading) {
            hideKeyboard()
            // Instruct screen not to interact with the user
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            // Allow the user to interact with the page again
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves the keyboard up if the user
     * opened it explicitly.
     */
    private fun hideKeyboard() {
        val view = activity?.currentFocus
        if (view != null) {
            val imm =
                activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

}
