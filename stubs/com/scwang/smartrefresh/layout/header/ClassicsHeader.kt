// Stand-in for SmartRefreshLayout 1.x header.ClassicsHeader: a line of text shown while refreshing.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader

class ClassicsHeader(context: Context) : TextView(context), RefreshHeader {
    init {
        text = "正在刷新..."
        gravity = Gravity.CENTER
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }
}
