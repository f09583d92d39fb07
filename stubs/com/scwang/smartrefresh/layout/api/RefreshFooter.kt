// Stand-in for SmartRefreshLayout 1.x api.RefreshFooter (implemented by a View).
package com.scwang.smartrefresh.layout.api

interface RefreshFooter {
    // 切换“上拉加载更多 / 没有更多数据了”
    fun setNoMoreData(noMoreData: Boolean)
}
