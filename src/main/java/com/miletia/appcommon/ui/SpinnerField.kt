/*
 * A titled field that opens a popup menu of options when tapped and remembers the chosen option.
 * setup builds the menu from pairs: each item is labelled with the pair's second value and uses
 * its list index as its id. setup then selects the given starting index. Every selection passes
 * through selectItem, which a listener, when set, can block unless the pro version is active.
 * getSelected maps the chosen item's label back to its pair.
 */
package com.miletia.appcommon.ui

import android.content.Context
import android.support.v7.widget.PopupMenu
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.miletia.appcommon.pro.CheckProVersionListener
import com.miletia.indigo.R
import java.util.ArrayList

class SpinnerField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_spinner_field, this, true)

        orientation = VERTICAL

        // A tap before setup finds menu uninitialized and throws, so setup must run first.
        findViewById<RelativeLayout>(R.id.spinner_field_onclick).setOnClickListener {
            showSpinner()
        }
    }

    private lateinit var spinnerData: ArrayList<Pair<String, String>>
    private lateinit var menu: PopupMenu
    /**
     * This stays unset if the listener refuses the initial selection in setup.
     */
    private lateinit var selectedItem: MenuItem
    var checkVersionListener: CheckProVersionListener? = null

    private fun showSpinner() {
        menu.show()
    }

    private fun selectItem(item: MenuItem): Boolean {
        // With a listener set, only the pro version may change the selection
        val listener = checkVersionListener
        if (listener != null) {
            if (!listener.isProVersion()) {
                listener.showNeedProVersion(true)
                return false
            }
        }

        selectedItem = item
        updateSelectedLabel(item.title.toString())
        return true
    }

    fun setup(
        title: String,
        summary: String?,
        spinnerList: ArrayList<Pair<String, String>>,
        selectedItemIndex: Int,
        isHorizontal: Boolean
    ) {
        findViewById<AppTextView>(R.id.spinner_field_title).text = title

        if (summary != null) {
            findViewById<AppTextView>(R.id.spinner_field_summary).text = summary
            findViewById<AppTextView>(R.id.spinner_field_summary).visibility = View.VISIBLE
        } else {
            findViewById<AppTextView>(R.id.spinner_field_summary).visibility = View.GONE
        }

        spinnerData = spinnerList

        menu = PopupMenu(context, findViewById<ImageView>(R.id.spinner_field_spinner_icon))
        for ((i, e) in spinnerData.withIndex()) {
            menu.menu.add(0, i, 0, e.second)
        }
        menu.setOnMenuItemClickListener { item: MenuItem ->
            selectItem(item)
        }
        // getItem throws for an index outside 0 until the list size, so an empty list or a bad
        // index fails here. If a listener is already set and reports a non-pro version, even this
        // initial selection is refused and the upgrade prompt is shown.
        val item = menu.menu.getItem(selectedItemIndex)
        selectItem(item)
    }

    fun setCheckProVersion(listener: CheckProVersionListener) {
        checkVersionListener = listener
    }

    private fun updateSelectedLabel(name: String) {
        findViewById<AppTextView>(R.id.spinner_field_spinner_selected).text = name
    }

    fun getSelected(): Pair<String, String> {
        if (this::selectedItem.isInitialized) {
            for (i in spinnerData) {
                // Matching is by label, so when labels repeat the first pair wins; with
                // [(a,Red),(b,Red)] and b chosen, this returns (a,Red).
                if (i.second == selectedItem.title) {
                    return i
                }
            }
        }
        // Falls back to the first pair when nothing was selected; an empty list throws here.
        return spinnerData[0]
    }
}
