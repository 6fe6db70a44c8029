/*
 * Inflates each layout through one helper and wraps its root in a binding whose fields look up
 * their views by id once, when the binding is built, throwing if a layout lacks one of them. The
 * five page bindings extend WebPageBinding, so code that drives the WebView, the loader view and
 * its progress bar can take any of them, and FragmentSearchBinding adds the search bar's views on
 * top. ActivityMainBinding inflates with no parent, while the page bindings pass a parent and an
 * attach flag straight through to the helper.
 */
package com.telbero.android.app11675.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.telbero.android.app11675.R

/*
  The view bindings that Android's build generates from the layouts: each holds its layout's root
  and the views that the code uses.
 */
private fun inflateRoot(
    inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean
): View {
    // Always inflates with attachToRoot false so that inflate returns the new layout's root; with
    // true it would return the parent, and the bindings would search the wrong view. The parent
    // still supplies the root's layout parameters.
    val root = inflater.inflate(layoutId, parent, false)
    // The root is added by hand when asked; with a null parent and attachToParent true it is added
    // nowhere and simply returned.
    if (attachToParent) {
        parent?.addView(root)
    }
    return root
}

/**
 * The constructor is private, so inflate is the only way to build this binding.
 */
class ActivityMainBinding private constructor(private val rootView: View) : ViewBinding {
    val viewPager: ViewPager2 = rootView.findViewById(R.id.viewPager)!!
    val tabLayout: TabLayout = rootView.findViewById(R.id.tabLayout)!!

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflateRoot(inflater, R.layout.activity_main, null, false))
    }
}

/**
 * The views of a page that shows the shop in a WebView, with the loader over it.
 */
open class WebPageBinding(private val rootView: View) : ViewBinding {
    /**
     * Each lookup uses !!, so any layout bound through this class must contain all three ids or
     * construction throws.
     */
    val wvQualipet: WebView = rootView.findViewById(R.id.wvQualipet)!!
    val progressView: View = rootView.findViewById(R.id.progressView)!!
    val progressBar: ProgressBar = rootView.findViewById(R.id.progressBar)!!

    override fun getRoot(): View = rootView
}

/**
 * This binding, FragmentLoyaltyCardBinding, FragmentCartBinding and FragmentBranchesBinding differ
 * only in the layout their inflate passes to inflateRoot.
 */
class FragmentHomeBinding private constructor(rootView: View) : WebPageBinding(rootView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflateRoot(inflater, R.layout.fragment_home, parent, attachToParent))
    }
}

class FragmentLoyaltyCardBinding private constructor(rootView: View) : WebPageBinding(rootView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentLoyaltyCardBinding(
                inflateRoot(inflater, R.layout.fragment_loyalty_card, parent, attachToParent)
            )
    }
}

class FragmentCartBinding private constructor(rootView: View) : WebPageBinding(rootView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentCartBinding(inflateRoot(inflater, R.layout.fragment_cart, parent, attachToParent))
    }
}

class FragmentBranchesBinding private constructor(rootView: View) : WebPageBinding(rootView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentBranchesBinding(
                inflateRoot(inflater, R.layout.fragment_branches, parent, attachToParent)
            )
    }
}

/**
 * Besides the WebPageBinding views, the search layout must hold the bar, its button and a back
 * button, all looked up when the binding is built.
 */
class FragmentSearchBinding private constructor(rootView: View) : WebPageBinding(rootView) {
    val searchEntireView: LinearLayout = rootView.findViewById(R.id.searchEntireView)!!
    val searchTextView: EditText = rootView.findViewById(R.id.searchTextView)!!
    val searchBtn: Button = rootView.findViewById(R.id.searchBtn)!!
    val backButton: Button = rootView.findViewById(R.id.backButton)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSearchBinding(inflateRoot(inflater, R.layout.fragment_search, parent, attachToParent))
    }
}
