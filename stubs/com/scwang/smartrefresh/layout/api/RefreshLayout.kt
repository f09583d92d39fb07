// Stand-in for SmartRefreshLayout 1.x api.RefreshLayout.
package com.scwang.smartrefresh.layout.api

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Setters return Unit; the library's return RefreshLayout for chaining.
 */
interface RefreshLayout {
    fun setEnableRefresh(enabled: Boolean)
    fun setEnableFooterFollowWhenNoMoreData(enabled: Boolean)
    fun setOnRefreshListener(listener: OnRefreshListener)
    fun setOnLoadMoreListener(listener: OnLoadMoreListener)
    fun finishRefresh()
    fun finishLoadMore()
    fun finishLoadMoreWithNoMoreData()
    fun setNoMoreData(noMoreData: Boolean)
}
