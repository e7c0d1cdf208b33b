/*
 * Shows two theme rows from view_theme_choose_field and marks the chosen one with a tick. Row
 * clicks and setup both go through updateSelect, which checks the pro version first. A non-pro
 * user gets the prompt, and the selection and ticks stay as they were. getChoosed returns the last
 * index that passed the check.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.indigo.R

class ThemeChooseField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    var checkVersionListener: CheckProVersionListener? = null
    /**
     * Starts at 0 and changes only when updateSelect passes the pro check.
     */
    private var currentSelect = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_theme_choose_field, this, true)
        orientation = LinearLayout.VERTICAL

        findViewById<RelativeLayout>(R.id.theme_chooser_theme1)
            .setOnClickListener { updateSelect(0) }

        findViewById<RelativeLayout>(R.id.theme_chooser_theme2)
            .setOnClickListener { updateSelect(1) }
    }

    /**
     * Goes through the same pro check as a click. Called after setCheckProVersion for a non-pro
     * user, it leaves currentSelect unchanged and shows no tick.
     */
    fun setup(select: Int) {
        updateSelect(select)
    }

    private fun updateSelect(select: Int) {
        checkVersionListener?.let {
            if (!it.isProVersion()) {
                it.showNeedProVersion(true)
                return
            }
        }

        currentSelect = select

        // Both ticks are hidden first so at most one is visible. A value other than 0 or 1, such
        // as 2, hides both, while currentSelect still becomes 2.
        findViewById<ImageView>(R.id.theme_chooser_theme1_tick).visibility = View.GONE
        findViewById<ImageView>(R.id.theme_chooser_theme2_tick).visibility = View.GONE
        if (select == 0)
            findViewById<ImageView>(R.id.theme_chooser_theme1_tick).visibility = View.VISIBLE
        else if (select == 1)
            findViewById<ImageView>(R.id.theme_chooser_theme2_tick).visibility = View.VISIBLE

    }

    fun getChoosed(): Int {
        return currentSelect
    }

    fun setCheckProVersion(listener: CheckProVersionListener) {
        checkVersionListener = listener
    }
}
