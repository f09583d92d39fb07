/*
 * Shows the user's frequent lines as a paged list with swipe-to-delete. initData builds the
 * right-swipe delete menu and the adapter, then requests page 1. Pull-to-refresh goes back to page
 * 1, and load-more steps mPage until it passes mPageSize. Each page reply either replaces or
 * extends mData, which the adapter displays. A successful delete reloads from page 1.
 */
package com.example.shentongcargogold.app.main.home.linemaintenance

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.LineListData
import com.example.shentongcargogold.base.BaseActivity
import com.lxj.androidktx.core.getVM
import com.xuexiang.xui.utils.DensityUtils
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_line_maintenance.*

/**常用线路*/
class LineMaintenanceActivity : BaseActivity<LineMaintenanceViewModel>() {
    override fun initVM(): LineMaintenanceViewModel = getVM()
    override fun getLayoutResId(): Int = R.layout.activity_line_maintenance
    var mData = mutableListOf<LineListData>()
    lateinit var mAdapter: LineAdapter

    override fun initView() {
        setTitle("常用线路")
        visibleAdd(false)
        findViewById<Button>(R.id.sure).visibility = View.GONE
    }

    override fun initData() {
        //右滑菜单：删除
        recyclerView.setSwipeMenuCreator { leftMenu, rightMenu, position ->
            val rightItem = SwipeMenuItem(this).apply {
                setText("删除")
                setTextColor(resources.getColor(R.color.white))
                setBackgroundColor(resources.getColor(R.color.red_0018))
                setImage(resources.getDrawable(R.mipmap.menu_delect))
                setWidth(DensityUtils.dp2px(85f))
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // Every row gets one delete item on its right menu. rightMenu may be null, hence the
            // safe call.
            rightMenu?.addMenuItem(rightItem)
        }
        recyclerView.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            // Deletes by the id of the row at adapterPosition in mData, the same list the adapter
            // shows.
            mViewModel.lineDel(mData[adapterPosition].id)
        }
        // mData is handed to the adapter and later changed in place, with notifyDataSetChanged
        // called afterwards to redraw the list.
        mAdapter = LineAdapter(mData)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mPage = 1
        mViewModel.lineGetList(mPage)
    }

    override fun initListener() {
        refreshlayout.setEnableRefresh(true)
        refreshlayout.setOnRefreshListener {
            mPage = 1
            // Clearing the no-more-data flag lets load-more fire again after an earlier refresh
            // reached the last page.
            refreshlayout.setNoMoreData(false)
            mViewModel.lineGetList(mPage)
        }
        // mPageSize 为上次返回的 len（总页数），超过后不再请求
        refreshlayout.setOnLoadMoreListener {
            mPage++
            if (mPage > mPageSize) {
                refreshlayout.finishLoadMoreWithNoMoreData()
                refreshlayout.setEnableFooterFollowWhenNoMoreData(true)
            } else {
                mViewModel.lineGetList(mPage)
            }
        }
    }

    override fun startObserve() {
        mViewModel.lineGetList.observe(this, Observer {
            // The len of every reply, including page 1, resets the page limit that load-more
            // checks.
            mPageSize = it.len
            // 第1页替换列表，之后的页追加
            if (mPage == 1) {
                mData.clear()
            }
            mData.addAll(it.content)
            mAdapter.notifyDataSetChanged()
            // Both finish calls run, so whichever of refresh or load-more started the request
            // stops its indicator.
            refreshlayout.finishLoadMore()
            refreshlayout.finishRefresh()
        })
        mViewModel.lineGetList.state.observe(this, getObserver(mViewModel.lineGetList, refreshlayout))

        //删除成功后从第1页重新加载
        mViewModel.lineDel.observe(this, Observer {
            toast("删除成功")
            // The row is not removed locally. The list is rebuilt from a fresh page 1 reply.
            mPage = 1
            refreshlayout.setNoMoreData(false)
            mViewModel.lineGetList(mPage)
        })
        mViewModel.lineDel.state.observe(this, getObserver(mViewModel.lineDel))
    }

    class LineAdapter(list: MutableList<LineListData>) :
        BaseQuickAdapter<LineListData, BaseViewHolder>(R.layout.item_line, list) {
        override fun convert(holder: BaseViewHolder, item: LineListData) {
            // Joins the start province, city, area and address, then an arrow, then the
            // destination parts, all separated by spaces.
            holder.setText(
                R.id.tv_line,
                "${item.stProvince} ${item.stCity} ${item.stArea} ${item.stAddress} → " +
                        "${item.destProvince} ${item.destCity} ${item.destArea} ${item.destAddress}"
            )
        }
    }
}
