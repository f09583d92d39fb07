/*
 * A plain centred text view used as the load-more footer. Its text switches between the load-more
 * prompt and the no-more-data notice.
 */
package com.example.shentongcargogold.utils

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter

/**
 * 上拉加载的页脚
 */
class ClassicsFooter(context: Context) : TextView(context), RefreshFooter {
    init {
        gravity = Gravity.CENTER
        // 12 dp converted to pixels for the top and bottom padding.
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
        setNoMoreData(false)
    }

    override fun setNoMoreData(noMoreData: Boolean) {
        text = if (noMoreData) "没有更多数据了" else "上拉加载更多"
    }
}
