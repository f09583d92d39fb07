package com.example.shentongcargogold.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * An on/off switch; defOff is true while it is on.
 */
class OnOffView(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {
    val defOff: Boolean get() = isChecked

    fun setDefOff(on: Boolean) {
        isChecked = on
    }
}
