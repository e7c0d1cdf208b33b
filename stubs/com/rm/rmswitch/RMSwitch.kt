// Stand-in for the RMSwitch library's switch view: a small view that shows on (green, knob right)
// and off (grey, knob left) plainly apart. A tap toggles it and tells each observer; setChecked sets
// the state without telling them.
package com.rm.rmswitch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class RMSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface RMSwitchObserver {
        fun onCheckStateChange(switchView: RMSwitch, isChecked: Boolean)
    }

    private val observers = ArrayList<RMSwitchObserver>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var isChecked = false
        private set

    init {
        setOnClickListener {
            setChecked(!isChecked)
            observers.toList().forEach { it.onCheckStateChange(this, isChecked) }
        }
    }

    fun setChecked(checked: Boolean) {
        isChecked = checked
        invalidate()
    }

    fun addSwitchObserver(observer: RMSwitchObserver) {
        observers.add(observer)
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        paint.color = if (isChecked) Color.rgb(46, 160, 67) else Color.rgb(170, 170, 170)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), h, h / 2, h / 2, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (isChecked) width - h / 2 else h / 2, h / 2, h / 2 - 3, paint)
    }
}
