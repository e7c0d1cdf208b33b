/*
 * A vertical field that shows a title and a summary, with a click handler supplied by the caller;
 * setup fills both texts and sets the handler.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.miletia.indigo.R

class LaunchField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_launch_field, this, true)
        orientation = VERTICAL
    }

    fun setup(title: String, summary: String, onclick: View.OnClickListener) {
        findViewById<AppTextView>(R.id.launch_field_title).text = title
        findViewById<AppTextView>(R.id.launch_field_summary).text = summary
        // The handler goes on the inner background layout, not on this view, so taps register only
        // within that child's bounds.
        findViewById<LinearLayout>(R.id.launch_field_bg).setOnClickListener(onclick)
    }
}
