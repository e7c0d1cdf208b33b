/*
 * Builds a labelled on/off row from view_switcher_field, filled by setup with a title, a summary
 * and the switch state. Each user change reaches the SwitcherFieldListener passed to addListner.
 * If a CheckProVersionListener is set and reports no pro version, the change is held back instead:
 * the prompt is shown and the switch is set back.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.indigo.R
import com.rm.rmswitch.RMSwitch

class SwitcherField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Read on each switch event, so setting it before or after addListner takes effect either way;
     * while null, every change passes through unchecked.
     */
    var checkVersionListener: CheckProVersionListener? = null
    /**
     * Assigned in addListner before the observer is registered, so the observer never reads it
     * uninitialised.
     */
    private lateinit var listener: SwitcherFieldListener

    init {
        LayoutInflater.from(context).inflate(R.layout.view_switcher_field, this, true)
        orientation = LinearLayout.VERTICAL
    }

    fun setup(title: String, summary: String, enable: Boolean) {
        findViewById<AppTextView>(R.id.switcher_field_title).text = title
        findViewById<AppTextView>(R.id.switcher_field_summary).text = summary
        findViewById<RMSwitch>(R.id.switcher_field_switch).setChecked(enable)
    }

    fun addListner(l: SwitcherFieldListener) {
        listener = l
        findViewById<RMSwitch>(R.id.switcher_field_switch).addSwitchObserver { switchView, isChecked ->
            if (checkVersionListener != null) {
                if (!checkVersionListener!!.isProVersion()) {
                    // Without pro the change is rejected and the switch flips back
                    checkVersionListener!!.showNeedProVersion(true)
                    switchView?.setChecked(!isChecked)
                    return@addSwitchObserver
                }
            }
            // Reached when no version listener is set or it reports pro; calls the listener most
            // recently stored by addListner.
            listener.onChanged(isChecked)
        }
    }

    fun setCheckProVersion(listener: CheckProVersionListener) {
        checkVersionListener = listener
    }

    /**
     * Reads the switch itself, so the result matches what is shown, including a revert made by the
     * pro check.
     */
    fun isEnableSwitch(): Boolean {
        val rms = findViewById<RMSwitch>(R.id.switcher_field_switch)
        return rms.isChecked
    }

    fun setUncheckSwitch() {
        findViewById<RMSwitch>(R.id.switcher_field_switch).setChecked(false)
    }

    interface SwitcherFieldListener {
        fun onChanged(enabled: Boolean)
    }
}
