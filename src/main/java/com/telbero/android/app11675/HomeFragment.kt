/*
 * Shows a WebView that loads a deep-link URL from the activity intent or a default URL each time
 * the fragment resumes, and loads the base URL again when the "intTab" preferences change while
 * the stored tab is 0. Both load paths pass the URL, WebView and progress view to
 * ServiceMethods.webViewConfig, attach the AndroidAppBridgeInterface JavaScript bridge and install
 * an AppWebViewClient subclass. That client's page start and finish callbacks drive setLoading,
 * which shows the progress view and blocks touches while a page loads. The preference listener is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.telbero.android.app11675

import android.annotation.SuppressLint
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

import com.telbero.android.app11675.databinding.FragmentHomeBinding

class HomeFragment : Fragment() {
    var mCallback: AndroidAppBridgeInterface? = null
    lateinit var sharedPreferenceChangeListener: OnSharedPreferenceChangeListener
    private lateinit var binding: FragmentHomeBinding
    companion object {
        /**
         * Held in the companion, so it is shared by every instance; the first onPageStarted from
         * any client installed here sets it to false.
         */
        var isFirstLoad = true
        /**
         * Assigned in onResume before it is read, so it is never read uninitialised.
         */
        lateinit var deepLinkUrl:String
        val serviceMethod = ServiceMethods()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)

        // Reloads the start page whenever the selected tab is reset to 0
        sharedPreferenceChangeListener=
            OnSharedPreferenceChangeListener { sharedPreferences, s ->
                Log.e("preferance",sharedPreferences.getInt("intTab",0).toString())
                // The listener fires for any key changed in the "intTab" file. The reload runs
                // only when intTab reads 0 at that moment; for example, a change to 2 is ignored,
                // and a change back to 0 reloads.
                if (sharedPreferences.getInt("intTab",0)==0){
                    val context = this.activity?.baseContext
                    context?.apply {
                        val url = serviceMethod.baseUrl
                        serviceMethod.webViewConfig(url, binding.wvQualipet, this, binding.progressView)
                    }
                    binding.wvQualipet.addJavascriptInterface(AndroidAppBridgeInterface(),"AndroidAppBridgeInterface")
                    try {
                        // Setting a new client replaces any earlier one, so this client replaces
                        // the one onResume installed.
                        binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?){
                                super.onPageStarted(view, url, favicon)
                                setLoading(true, null)
                                isFirstLoad=false
                            }
                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                setLoading(false, null)
                            }
                            override fun onReceivedError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                error: WebResourceError?) {
                                Log.e("error",error.toString())
                                // context is captured when the listener runs, so the toast is
                                // skipped if the fragment had no activity at that point.
                                context?.let { serviceMethod.showToast(error.toString(), it) }
                            }                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        // The field keeps a strong reference to the listener, because SharedPreferences holds its
        // listeners only weakly.
        activity?.getSharedPreferences("intTab",Context.MODE_PRIVATE)?.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        return binding.root

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()
        val context = this.activity?.baseContext
        this.activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Walks back through the WebView history first, and finishes the activity only
                // when there is no earlier page.
                override fun handleOnBackPressed() {
                    if (binding.wvQualipet.canGoBack()) {
                        binding.wvQualipet.goBack()
                    } else {
                        activity?.finish()
                    }
                }
            })
        // Deep links
        deepLinkUrl=activity?.intent?.getStringExtra("deepLinkURL").toString()
        Log.e("deepLink","${deepLinkUrl}")
        if (deepLinkUrl != "null" && deepLinkUrl!=""){
            context?.apply {
                serviceMethod.webViewConfig(deepLinkUrl, binding.wvQualipet, this, binding.progressView)
                // Blanking the extra makes later resumes fall through to the default URL instead
                // of loading the deep link again.
                activity?.intent?.putExtra("deepLinkURL","")
            }

        }   else{
            context?.apply {
                // The default comes from the ConstantValue singleton, while the preference
                // listener uses serviceMethod.baseUrl.
                val url = ConstantValue.getInstance().url
                serviceMethod.webViewConfig(url, binding.wvQualipet, this, binding.progressView)
            }

        }

        binding.wvQualipet.addJavascriptInterface(AndroidAppBridgeInterface(),"AndroidAppBridgeInterface")
        try {
            binding.wvQualipet.webViewClient = object : AppWebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?){
                    super.onPageStarted(view, url, favicon)
                    setLoading(true, null)
                    isFirstLoad=false
                }
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    setLoading(false, null)
                }
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?) {
                    Log.e("error",error.toString())
                    context?.let { serviceMethod.showToast(error.toString(), it) }
                }            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.getSharedPreferences("intTab", Context.MODE_PRIVATE)
            ?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    override fun setUserVisibleHint(isVisible: Boolean) {
        super.setUserVisibleHint(isVisible)

    }

    /**
     * Only logs the activity and the count; the cart count changes nothing in the UI.
     */
    public fun setCartValue(cartCount: Int){
        Log.e("layout",activity.toString())
        Log.e("count",cartCount.toString())
    }

    /**
     * Pass null as progressValue to change only visibility. A number also sets the bar; for
     * example, setLoading(true, 40) shows the view and sets progress to 40.
     */
    fun setLoading(visibility: Boolean, progressValue: Int?) {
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
            // Touches stay blocked until the matching setLoading(false) clears the flag, which
            // happens on onPageFinished.
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun hideKeyboard() {
        // Only hide the keyboard when some view has focus
        val view = activity?.currentFocus
        if (view != null) {
            // Reached only when a view has focus; the cast assumes activity is still attached.
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

}
