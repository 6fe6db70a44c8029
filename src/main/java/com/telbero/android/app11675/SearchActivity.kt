/*
 * Shows site search results in a WebView. onCreate configures the WebView, then checks
 * reachability: if reachable, it loads the catalog search page for the "searchText" extra; if not,
 * it hides the progress view and shows a toast. A client set afterwards calls setLoading when each
 * page starts and finishes. setLoading shows or hides the progress view and, through showLoader,
 * blocks window touches while a page loads. Back presses step through the WebView history before
 * leaving the activity.
 */
package com.telbero.android.app11675

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.telbero.android.app11675.databinding.ActivitySearchBinding

class SearchActivity : AppCompatActivity() {


    private lateinit var binding: ActivitySearchBinding
    private val serviceMethod = ServiceMethods()

    companion object {
        private var isFirstLoad = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_search)
        // This plain client is replaced later in onCreate by the AppWebViewClient subclass that
        // drives the loader.
        binding.wvQualipet.webViewClient = WebViewClient()
        binding.wvQualipet.webChromeClient = WebChromeClient()
        binding.wvQualipet.apply {
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.javaScriptEnabled = true
            settings.pluginState = WebSettings.PluginState.ON
            settings.allowFileAccess = true
            settings.domStorageEnabled = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.allowContentAccess = true
            settings.mediaPlaybackRequiresUserGesture = true
        }

        if (serviceMethod.isReachable(this)) {
            // The template turns a missing extra into the text "null", so the query becomes q=null
            // rather than failing.
            val searchText = "${intent.getStringExtra("searchText")}"
            // Uri.encode escapes the query, so "cat food" loads baseUrl plus
            // "catalogsearch/result/?q=cat%20food".
            binding.wvQualipet.loadUrl("${serviceMethod.baseUrl}catalogsearch/result/?q=${Uri.encode(searchText)}")
            // The bridge is registered only on the reachable path, so pages loaded here can call
            // it.
            binding.wvQualipet.addJavascriptInterface(
                AndroidAppBridgeInterface(),
                "AndroidAppBridgeInterface"
            )
        } else {
            serviceMethod.setLoading(false, null, binding.progressView)
            serviceMethod.showToast("No Internet Connectivity. Please try again!", this)
        }

        try {
            binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // A null progress value leaves the progress bar where it was.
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
                    // Errors are only logged and toasted, and the loading state is left for
                    // onPageFinished to clear.
                    Log.e("error", error.toString())
                    serviceMethod.showToast("$error", this@SearchActivity)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-null progressValue also sets the bar, so setLoading(false, 50) hides the view and sets
     * the bar to 50.
     */
    fun setLoading(visibility: Boolean, progressValue: Int?) {
        showLoader(visibility)
        if (visibility)
            binding.progressView.visibility = View.VISIBLE
        else
            binding.progressView.visibility = View.GONE

        if (progressValue != null)
            binding.progressBar.progress = progressValue
    }

    // Blocks touch input on the window while loading
    private fun showLoader(loading: Boolean) {
        // The keyboard is hidden before touches are blocked, because it could not be dismissed
        // afterwards.
        if (loading) {
            hideKeyboard()
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun hideKeyboard() {
        // With no focused view, there is no keyboard to hide and nothing happens.
        currentFocus?.let { v ->
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }



    override fun onBackPressed() {
        // Back first moves through the WebView history and only finishes the activity when none is
        // left.
        if(binding.wvQualipet.canGoBack()) {
            binding.wvQualipet.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
