/*
 * A TextView that loads the montserrat_medium font resource in its init block, so every instance
 * uses it, whether built in code or inflated from XML.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.widget.TextView
import com.miletia.indigo.R

class AppTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : TextView(context, attrs, defStyle, defStyleRes) {
    init {
        typeface = ResourcesCompat.getFont(context, R.font.montserrat_medium)
    }
}
