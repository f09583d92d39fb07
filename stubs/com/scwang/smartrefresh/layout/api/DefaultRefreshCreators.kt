// Stand-in for SmartRefreshLayout 1.x api.DefaultRefreshHeaderCreator / DefaultRefreshFooterCreator.
package com.scwang.smartrefresh.layout.api

import android.content.Context

fun interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}

fun interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter
}
