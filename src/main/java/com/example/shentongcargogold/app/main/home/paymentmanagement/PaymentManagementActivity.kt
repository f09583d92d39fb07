/*
 * Shows payment orders in four tabs that share one search box, using the waybill management layout
 * for tabs, pager and search field. The first, third and fourth tabs are PaymentManagementFragment
 * instances on the order list with status "11", "5" and "6"; the second tab is PayModelFragment.
 * Tapping search and clearing the box both forward to the page the ViewPager currently shows,
 * through searchAndRefresh.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.BaseViewModel
import com.flyco.tablayout.SlidingTabLayout
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText

/**支付管理*/
class PaymentManagementActivity : BaseActivity<BaseViewModel>() {

    var titles = arrayOf("待提交审核", "待支付", "支付中", "已完成")

    // 与 titles 一一对应，每一页都实现 searchAndRefresh
    var mFragments: ArrayList<Fragment> = ArrayList()

    override fun initVM(): BaseViewModel = BaseViewModel()

    override fun getLayoutResId(): Int = R.layout.activity_waybill_management

    override fun initView() {
        setTitle("支付管理")
        mFragments.add(restoredPage(0, PaymentManagementFragment(Api.API_ORDER_LIST, "", "", "11", "", "", "")))
        // PayModelFragment is the only page built by newInstance and not given a status.
        mFragments.add(restoredPage(1, PayModelFragment.newInstance()))
        mFragments.add(restoredPage(2, PaymentManagementFragment(Api.API_ORDER_LIST, "", "", "5", "", "", "")))
        mFragments.add(restoredPage(3, PaymentManagementFragment(Api.API_ORDER_LIST, "", "", "6", "", "", "")))
        findViewById<SlidingTabLayout>(R.id.table_layout).setViewPager(
            findViewById<ViewPager>(R.id.vp_fragment),
            titles,
            this,
            mFragments
        )
    }

    override fun initData() {
    }

    override fun initListener() {
        //搜索：交给当前页
        findViewById<ConstraintLayout>(R.id.cl_search).setOnClickListener {
            // The box text is sent as it is, so tapping search on an empty box acts like a clear.
            currentPage().search(findViewById<MaterialEditText>(R.id.et_searchs).text.toString())
        }
        //清空搜索内容时当前页恢复原列表
        findViewById<MaterialEditText>(R.id.et_searchs).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only an emptied box triggers a search here. Typing does not search until the
                // search area is tapped.
                if (TextUtils.isEmpty(s)) {
                    currentPage().search("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun startObserve() {
    }

    /**
     * Every entry in mFragments must implement searchAndRefresh, or this cast throws.
     */
    private fun currentPage() =
        mFragments[findViewById<ViewPager>(R.id.vp_fragment).currentItem] as searchAndRefresh

    /**搜索内容交给当前页，"" 表示清空搜索*/
    interface searchAndRefresh {
        fun search(value: String)
    }
}
