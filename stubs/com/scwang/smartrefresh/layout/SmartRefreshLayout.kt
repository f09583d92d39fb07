// Stand-in for SmartRefreshLayout 1.x: pull down at the top refreshes, pull up at the end loads more.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Holds one content child. Header and footer (from the default creators) lie over the content's
 * top and bottom, shown from a pull past 40dp until the matching finish call.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private val header = headerCreator?.createRefreshHeader(context, this)
    private val footer = footerCreator?.createRefreshFooter(context, this)
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private val threshold = 40 * resources.displayMetrics.density
    private var enableRefresh = true
    private var noMoreData = false
    private var refreshing = false
    private var loading = false
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var downY = 0f
    private var pulled = false

    init {
        (header as? View)?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP)) }
        (footer as? View)?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)) }
        showBars()
    }

    override fun setEnableRefresh(enabled: Boolean) {
        enableRefresh = enabled
    }

    // 页脚只在上拉时出现，这里无需处理
    override fun setEnableFooterFollowWhenNoMoreData(enabled: Boolean) {}

    override fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    // 刷新完成后列表从头开始，重新允许加载更多
    override fun finishRefresh() {
        if (refreshing) setNoMoreData(false)
        refreshing = false
        showBars()
    }

    override fun finishLoadMore() {
        loading = false
        showBars()
    }

    override fun finishLoadMoreWithNoMoreData() {
        setNoMoreData(true)
        finishLoadMore()
    }

    override fun setNoMoreData(noMoreData: Boolean) {
        this.noMoreData = noMoreData
        footer?.setNoMoreData(noMoreData)
    }

    private fun content(): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== header && it !== footer }

    private fun atTop() = enableRefresh && refreshListener != null && content()?.canScrollVertically(-1) != true

    private fun atEnd() = loadMoreListener != null && content()?.canScrollVertically(1) != true

    /**
     * Only switches visibility, with nothing dragged or animated, whereas SmartRefreshLayout moves
     * the content and header with the finger.
     */
    private fun showBars(pullDown: Boolean = false, pullUp: Boolean = false) {
        (header as? View)?.apply {
            visibility = if (pullDown || refreshing) VISIBLE else GONE
            if (visibility == VISIBLE) bringToFront()
        }
        (footer as? View)?.apply {
            visibility = if (pullUp || loading) VISIBLE else GONE
            if (visibility == VISIBLE) bringToFront()
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            downY = e.y
            pulled = false
        }
        if (e.actionMasked != MotionEvent.ACTION_MOVE) return false
        val dy = e.y - downY
        if (!(dy > slop && atTop() || dy < -slop && atEnd())) return false
        onTouchEvent(e)
        return true
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = e.y
                pulled = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = e.y - downY
                // Starts the refresh once the move passes 40dp, before release; SmartRefreshLayout
                // starts it only when the finger is released past the header height.
                if (!pulled && dy > threshold && atTop()) {
                    pulled = true
                    refreshing = true
                    refreshListener?.onRefresh(this)
                    showBars(pullDown = true)
                } else if (!pulled && dy < -threshold && atEnd()) {
                    // 没有更多数据时只露出页脚提示，不回调
                    pulled = true
                    loading = !noMoreData
                    if (!noMoreData) loadMoreListener?.onLoadMore(this)
                    showBars(pullUp = true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> showBars()
        }
        return true
    }

    companion object {
        private var headerCreator: DefaultRefreshHeaderCreator? = null
        private var footerCreator: DefaultRefreshFooterCreator? = null

        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            headerCreator = creator
        }

        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
            footerCreator = creator
        }
    }
}
