/*
 * Inflates a title layout into itself and lets callers set that title's text through setup.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.miletia.indigo.R

class LabelField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    init {
        // Passing true attaches the inflated views under this container, which lets setup find
        // them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.view_label_field, this, true)
    }

    fun setup(title: String) {
        findViewById<AppTextView>(R.id.label_field_title).text = title
    }
}
