/*
 * Shows a paged list of shipper or consignee contacts and lets the user pick, add, edit or delete
 * them, with the kind set by the "type" extra. initView reads the extras and sets the title.
 * initData wires the swipe menu, click handlers and adapter, then asks for the first page, and
 * onResume asks for page 1 again each time the screen returns. The view model's getList and del
 * results reach startObserve. There, mData is replaced, appended to, or has the row at
 * mDelPosition removed, and each change is followed by notifyDataSetChanged on the adapter built
 * from mData.
 */
package com.example.shentongcargogold.app.main.home.information

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.put
import com.example.shentongcargogold.base.start
import com.google.gson.Gson
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.margin
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xuexiang.xui.utils.DensityUtils
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import kotlinx.android.synthetic.main.activity_line_maintenance.*

class DeliverAndReceivingListActivity :
    BaseActivity<DeliverAndReceivingListViewModel>() {
    override fun initVM(): DeliverAndReceivingListViewModel = getVM()
    override fun getLayoutResId(): Int = R.layout.activity_line_maintenance
    var mData = mutableListOf<ReliverAndReceivingData>()
    lateinit var mAdapter: DeliverAndReceivingListAdapter
    // "0" selects the shipper list and titles; any other value selects consignees.
    var type = "0"
    // When this is "1", tapping a row does nothing instead of returning the row to the caller.
    var select = "0"
    // Row index of the last swipe-menu action; the delete observer removes this index, so it must
    // still name the same row when the del result arrives.
    var mDelPosition = 0

    override fun initView() {
        // The string template turns a missing extra into the text "null", which is not "0", so a
        // missing type shows the consignee list.
        type = "${intent.getStringExtra("type")}"
        select = "${intent.getStringExtra("select")}"
        if (type == "0") {
            setTitle("发货人列表")
        } else {
            setTitle("收货人列表")
        }
        visibleAdd(true)
        findViewById<Button>(R.id.sure).visibility = View.GONE
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).margin(0, 10, 0, 0)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        //分割线
        recyclerView.addItemDecoration(
            DefaultItemDecoration(
                resources.getColor(R.color.main_bg),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dp2px(8f)
            )
        )
        // Returns the tapped row as JSON, along with the type, under result code 100 and closes
        // the screen.
        recyclerView.setOnItemClickListener { view, position ->
            if (select != "1") {
                val intent = Intent()
                intent.putExtra("type", type)
                intent.putExtra("data", Gson().toJson(mData[position]))
                setResult(100, intent)
                finish()
            }
        }
        // Menu position 0 is the edit item and any other position is delete, matching the order
        // the creator adds them to rightMenu.
        recyclerView.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            mDelPosition = adapterPosition
            if (menuBridge.position == 0) {
                if (type == "0") {
                    // Edit passes "jump" as "2" with the row's JSON, while the add button passes
                    // "1" and no data.
                    Intent().put("jump", "2").putExtra("data", Gson().toJson(mData[mDelPosition])).start(this, DeliverGoodsInfoActivity::class.java)
                } else {
                    Intent().put("jump", "2").putExtra("data", Gson().toJson(mData[mDelPosition])).start(this, ReceivingGoodsInfoActivity::class.java)
                }
            } else {
                mViewModel.del(mData[mDelPosition].id)
            }
        }

        //定义左右滑动菜单
        recyclerView.setSwipeMenuCreator { leftMenu, rightMenu, position ->
            //右
            val editItem = SwipeMenuItem(this).apply {
                //改变控件属性
                setText("编辑") // 文字。
                setTextColor(resources.getColor(R.color.white)) // 文字颜色。
                setBackgroundColor(resources.getColor(R.color.green_78C07A)) //背景
                setImage(resources.getDrawable(R.mipmap.update))
                setWidth(DensityUtils.dp2px(85f))
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            rightMenu?.addMenuItem(editItem)
            val deleteItem = SwipeMenuItem(this).apply {
                //改变控件属性
                setText("删除") // 文字。
                setTextColor(resources.getColor(R.color.white)) // 文字颜色。
                setBackgroundColor(resources.getColor(R.color.red_0018)) //背景
                setImage(resources.getDrawable(R.mipmap.menu_delect))
                setWidth(DensityUtils.dp2px(85f))
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            }
            rightMenu?.addMenuItem(deleteItem)
        }
        // Paging is driven by refreshlayout's load-more listener, not by the list's own auto-load.
        recyclerView.setAutoLoadMore(false)
        recyclerView.isItemViewSwipeEnabled = false
        // onItemMove returns false and onItemDismiss does nothing, so drag moves are refused and
        // swipe-dismiss is already switched off above.
        recyclerView.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            }
            override fun onItemMove(

                srcHolder: RecyclerView.ViewHolder,
                targetHolder: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }
        })
        mAdapter = DeliverAndReceivingListAdapter(mData)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mViewModel.getList(mPage, type)
    }

    override fun initListener() {
        findViewById<TextView>(R.id.add).setOnClickListener {
            //新增
            if (type == "0") {
                Intent().put("jump", "1").start(this, DeliverGoodsInfoActivity::class.java)
            } else {
                Intent().put("jump", "1").start(this, ReceivingGoodsInfoActivity::class.java)
            }
        }
        //上拉加载下拉刷新
        refreshlayout.setEnableRefresh(false)
        refreshlayout.setEnableFooterFollowWhenNoMoreData(true)
        refreshlayout.setOnRefreshListener { _ ->
            mViewModel.getList(1, type)
        }
        // mPage is raised before the check. For example, with mPageSize 3 and page 3 loaded, the
        // next pull makes mPage 4, so the footer shows no more data and no request is sent.
        refreshlayout.setOnLoadMoreListener { _ ->
            mPage++
            if (mPage > mPageSize) {
                refreshlayout.finishLoadMoreWithNoMoreData()
                refreshlayout.setEnableFooterFollowWhenNoMoreData(true)
            } else
                mViewModel.getList(mPage, type)
        }
    }

    // Reloading page 1 here makes changes from the add and edit screens appear on return, and
    // clears any earlier no-more-data state on the footer.
    override fun onResume() {
        super.onResume()
        mPage = 1
        mViewModel.getList(mPage, type)
        refreshlayout.setNoMoreData(false)
        recyclerView.smoothScrollToPosition(0)
    }

    override fun startObserve() {
        //获取成功
        mViewModel.getList.observe(this, Observer { it ->
            mPageSize = it.len
            // Page 1 replaces the whole list and later pages are appended, so mPage must already
            // hold the requested page when this result arrives.
            if (mPage == 1) {
                mData.clear()
            }
            mData.addAll(it.content)
            mAdapter.notifyDataSetChanged()
            // Ends the footer's loading state after a page is added.
            refreshlayout.finishLoadMore()
        })
        mViewModel.getList.state.observe(this, getObserver(mViewModel.getList, refreshlayout))

        //删除成功
        mViewModel.del.observe(this, Observer { it ->
            toast("删除成功")
            // The row is removed locally rather than reloaded. If that empties the list, page 1 is
            // fetched again so rows from later pages can fill it.
            mData.removeAt(mDelPosition)
            if (mData.size == 0) {
                mPage = 1
                mViewModel.getList(mPage, type)
                refreshlayout.setNoMoreData(false)
            }
            mAdapter.notifyDataSetChanged()
        })
        mViewModel.del.state.observe(this, getObserver(mViewModel.del))
    }


    // Binds one contact per row. A category of "0" labels it as shipper and anything else as
    // consignee, and the default marker is visible only when isDefault is "1".
    class DeliverAndReceivingListAdapter(list: MutableList<ReliverAndReceivingData>) :
        BaseQuickAdapter<ReliverAndReceivingData, BaseViewHolder>(
            R.layout.item_deliver_receiving , list) {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, item: ReliverAndReceivingData) {
            //0 发货人   1收货人
            if (item.category == "0") {
                holder.setText(R.id.type, "发货人：")
            } else {
                holder.setText(R.id.type, "收货人：")
            }
            holder.setText(R.id.name, item.name)
            holder.setText(R.id.name, item.name)
            holder.setText(R.id.phoneNum, item.phone)
            if (item.isDefault == "1")
                holder.setVisible(R.id.isDefault, true)
            else
                holder.setVisible(R.id.isDefault, false)
        }
    }

}
