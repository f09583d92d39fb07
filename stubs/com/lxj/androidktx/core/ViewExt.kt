// Stand-in for AndroidKTX's View.margin extension.
package com.lxj.androidktx.core

import android.view.View
import android.view.ViewGroup

// 参数单位 dp
fun View.margin(left: Int, top: Int, right: Int, bottom: Int) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val d = resources.displayMetrics.density
    lp.setMargins((left * d).toInt(), (top * d).toInt(), (right * d).toInt(), (bottom * d).toInt())
    layoutParams = lp
}
