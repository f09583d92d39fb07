/*
 * One tab of the waybill list. It pages through orders for one state, opens a row's details on
 * tap, and on long press offers close, split payment or receipt confirmation, depending on the
 * row's state. Every list request goes through WaybillManagementViewModel.orderList with the
 * fragment's url, state and three search fields. startObserve puts each returned page into mData,
 * which the adapter shares, and clears it only when a page-1 reply arrives. Close and receipt
 * confirmation reload from page 1 once they succeed, and search, called by the hosting activity,
 * changes one search field and reloads.
 */
package com.example.shentongcargogold.app.main.mine.accountmanage

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.app.main.home.paymentmanagement.adapter.PaymentManagementAdapter
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillDetailedActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementViewModel
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillModifyListPaymentActivity
import com.example.shentongcargogold.base.BaseFragment
import com.example.shentongcargogold.base.checkPhone
import com.example.shentongcargogold.base.isChineses
import com.google.gson.Gson
import com.lxj.androidktx.core.getVM
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog
import kotlinx.android.synthetic.main.fragment_payment_management.*

/**
 * 运单管理的一页：state "" 全部，"0" 待承接，"1" 待提货，"2" 待运抵，"3" 待收货，"9" 已关闭
 */
class WaybillManagementFragment(
    var url: String,
    var state: String,
    var name: String,
    var phone: String,
    var truckCode: String
) : BaseFragment<WaybillManagementViewModel>(), WaybillManagementActivity.searchAndRefresh,
    PaymentManagementAdapter.checkBoxChangeListener {
    // A page that the system recreates comes back through this constructor; onCreate restores the
    // fields that the list request uses.
    constructor() : this("", "", "", "", "")

    // Built in initView because it needs state and the shared view model; initListener registers
    // on it, so it must exist before initListener runs.
    lateinit var mAdapter: PaymentManagementAdapter
    // The same list object the adapter holds. It is changed in place and never replaced, so
    // notifyDataSetChanged is enough for the adapter to show each page.
    var mData: MutableList<WaybillManagementData> = mutableListOf()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the five request fields are saved; the rows themselves are reloaded, not restored.
        outState.putStringArray("fields", arrayOf(url, state, name, phone, truckCode))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A first creation has no bundle, so the constructor's values stay.
        savedInstanceState?.getStringArray("fields")?.let {
            url = it[0]; state = it[1]; name = it[2]; phone = it[3]; truckCode = it[4]
        }
    }

    override fun initVM(): WaybillManagementViewModel =
        getVM(WaybillManagementViewModel::class.java)

    override fun getLayoutResId(): Int = R.layout.fragment_payment_management

    override fun initView() {
        mAdapter = PaymentManagementAdapter(mData, mShareViewModel, state, this)
        rv_account_detailed.layoutManager = LinearLayoutManager(activity)
        rv_account_detailed.adapter = mAdapter
        cl_all_checked.visibility = View.GONE
    }

    /**
     * 从第1页重新加载；页面视图还没创建时（广播刷新未打开过的页）不请求，创建时会自己加载
     */
    override fun initData() {
        if (view == null) return
        mPage = 1
        mViewModel.orderList(url, mPage, state, name, phone, truckCode)
    }

    override fun initListener() {
        refreshlayout.setEnableRefresh(true)
        refreshlayout.setOnRefreshListener {
            mPage = 1
            mViewModel.orderList(url, mPage, state, name, phone, truckCode)
        }
        refreshlayout.setOnLoadMoreListener {
            // mPage is advanced before the check, and mPageSize is the page count from the last
            // reply. For example, with len 3 a pull on page 3 makes mPage 4, which shows the
            // no-more footer and sends no request.
            mPage++
            if (mPage > mPageSize) {
                refreshlayout.finishLoadMoreWithNoMoreData()
                refreshlayout.setEnableFooterFollowWhenNoMoreData(true)
            } else {
                mViewModel.orderList(url, mPage, state, name, phone, truckCode)
            }
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity!!, WaybillDetailedActivity::class.java)
            intent.putExtra("state", state)
            // The detail screen receives the row as JSON together with this tab's state, not the
            // row's own state.
            intent.putExtra("data", Gson().toJson(mData[position]))
            startActivity(intent)
        }

        // 列表按钮在这些状态下隐藏，长按条目：待承接可关闭，待提货、待运抵、待收货可分段付，待收货还可确认收货
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            val item = mAdapter.getItem(position)
            // Shared by both dialogs that offer split payment; it hands the long-pressed row as
            // JSON to WaybillModifyListPaymentActivity.
            val pay = MaterialDialog.SingleButtonCallback { _, _ ->
                val intent = Intent(activity!!, WaybillModifyListPaymentActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                startActivity(intent)
            }
            // Rows in any other state, "9" included, open no dialog, but the long press is still
            // consumed.
            if (item.state == "0") {
                MaterialDialog.Builder(activity!!)
                    .content("是否确认关闭当前运单？")
                    .positiveText("确认")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        mViewModel.orderClose(Api.API_ORDER_CLOSEORDER, item.id, "9")
                    }
                    .show()
            } else if (item.state == "1" || item.state == "2") {
                MaterialDialog.Builder(activity!!)
                    .content("是否分段付款？")
                    .positiveText("分段付")
                    .negativeText("取消")
                    .onPositive(pay)
                    .show()
            } else if (item.state == "3") {
                MaterialDialog.Builder(activity!!)
                    .content("是否确认收货？")
                    .positiveText("确认")
                    .negativeText("取消")
                    .neutralText("分段付")
                    .onPositive { _, _ ->
                        mViewModel.orderBatchRG(Api.API_ORDER_BATCHRG, item.id, "3")
                    }
                    .onNeutral(pay)
                    .show()
            }
            // Returning true marks the long press as handled, so the row's click listener does not
            // also fire.
            true
        }
    }

    override fun startObserve() {
        mViewModel.orderList.observe(this, Observer {
            // The reply's len becomes the page limit that load-more checks.
            mPageSize = it.len
            // A page-1 reply replaces the rows, and later pages append. For example, 20 rows and
            // then a page-2 reply of 2 give 22.
            if (mPage == 1) mData.clear()
            mData.addAll(it.content)
            mAdapter.notifyDataSetChanged()
            // Both are called whichever gesture started the load, so the header and the footer
            // both stop.
            refreshlayout.finishLoadMore()
            refreshlayout.finishRefresh()
        })
        // Unlike the two action requests below, the list request's state observer is also given
        // refreshlayout.
        mViewModel.orderList.state.observe(this, getObserver(mViewModel.orderList, refreshlayout))

        //关闭运单
        mViewModel.orderClose.observe(this, Observer {
            toast("运单已关闭")
            // Reloads page 1 so the list shows the rows as the backend now returns them.
            initData()
        })
        mViewModel.orderClose.state.observe(this, getObserver(mViewModel.orderClose))

        //确认收货
        mViewModel.orderBatchRG.observe(this, Observer {
            toast("收货成功")
            initData()
        })
        mViewModel.orderBatchRG.state.observe(this, getObserver(mViewModel.orderBatchRG))
    }

    /**
     * 与 PaymentManagementFragment 相同：中文为司机姓名，手机号为电话，其余为车牌；空串清空三项
     */
    override fun search(str: String) {
        // Each term sets one field and leaves the other two as they were. So searching a name and
        // then a plate filters by both.
        if (!TextUtils.isEmpty(str)) {
            when {
                // Text made only of Chinese characters is a driver name, and an 11-digit number
                // starting 13 to 19 is a phone. Anything else, such as a plate, becomes the truck
                // code.
                str.isChineses() -> {
                    name = str
                }
                str.checkPhone() -> {
                    phone = str
                }
                else -> {
                    truckCode = str
                }
            }
            initData()
        } else {
            name = ""
            phone = ""
            truckCode = ""
            initData()
        }
    }

    // 这些状态下不显示勾选框，只记录勾选
    override fun onCheckedChange(value: Boolean, position: Int) {
        // Stores the flag on the row object in mData, so it stays with the row.
        mAdapter.getItem(position).isChecked = value
    }
}
