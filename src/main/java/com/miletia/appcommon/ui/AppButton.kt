/*
 * Inflates a button layout into itself as a vertical LinearLayout, and lets the caller set the
 * label text and the click handler with one setup call.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.miletia.indigo.R

class AppButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_button, this, true)
        orientation = VERTICAL
    }

    fun setup(title: String, onClickListener: View.OnClickListener) {
        findViewById<AppTextView>(R.id.button_text).text = title
        // The listener is set on this container, not on the text child.
        setOnClickListener(onClickListener)
    }
}
