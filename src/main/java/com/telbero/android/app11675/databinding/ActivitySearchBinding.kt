package com.telbero.android.app11675.databinding

import android.view.View
import android.widget.ProgressBar
import android.webkit.WebView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.telbero.android.app11675.R

/**
 * The data binding that Android's build generates from activity_search, a layout with no
 * variables: it holds the views that SearchActivity uses.
 */
class ActivitySearchBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    /**
     * Each !! makes construction throw if activity_search lacks that id.
     */
    val wvQualipet: WebView = root.findViewById(R.id.wvQualipet)!!
    val progressView: View = root.findViewById(R.id.progressView)!!
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)!!

    /**
     * The layout has no variables, so there is nothing to bind, invalidate or leave pending, and
     * setVariable rejects every id.
     */
    override fun executeBindings() {}

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, variable: Any?) = false

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
