/*
 * Shows waybills in six list pages, one per tab, held in a ViewPager under a sliding tab bar whose
 * titles come from titles in the same order. The search box sends its text to whichever page is
 * showing, and a tab switch reloads the chosen page. A broadcast receiver registered in initView
 * reloads fixed pages when one of four custom actions arrives, until onDestroy unregisters it.
 * initData can open the screen on a given tab according to an intent extra.
 */
package com.example.shentongcargogold.app.main.home.waybillmanagement

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.main.mine.accountmanage.WaybillManagementFragment
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.BaseViewModel
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText

import java.util.ArrayList

class WaybillManagementActivity : BaseActivity<BaseViewModel>() {
    override fun initVM(): BaseViewModel = BaseViewModel()

    override fun getLayoutResId(): Int = R.layout.activity_waybill_management

    /**
     * Order must match mFragments, since the tab layout pairs titles and fragments by index; the
     * receiver and initData also rely on indexes 1 to 4.
     */
    var titles = arrayOf(
            "全部", "待承接",
            "待提货", "待运抵",
            "待收货", "已关闭"
    )

    var mFragments: ArrayList<Fragment> = ArrayList()

    override fun initListener() {

    }

    override fun startObserve() {

    }

    override fun initView() {
        setTitle("运单管理")

        // Every page uses the same URL. Only the second argument differs: empty for the first tab,
        // then "0", "1", "2", "3", "9" for the next five, in tab order.
        mFragments.add(restoredPage(0, WaybillManagementFragment("http://cargo.example/company/order/list","","","","",)))
        mFragments.add(restoredPage(1, WaybillManagementFragment("http://cargo.example/company/order/list","0","","","")))
        mFragments.add(restoredPage(2, WaybillManagementFragment("http://cargo.example/company/order/list","1","","","")))
        mFragments.add(restoredPage(3, WaybillManagementFragment("http://cargo.example/company/order/list","2","","","")))
        mFragments.add(restoredPage(4, WaybillManagementFragment("http://cargo.example/company/order/list","3","","","")))
        mFragments.add(restoredPage(5, WaybillManagementFragment("http://cargo.example/company/order/list","9","","","")))

        // Searches the page the ViewPager is showing; that fragment must implement
        // searchAndRefresh or the cast throws.
        findViewById<ConstraintLayout>(R.id.cl_search).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                (mFragments[findViewById<ViewPager>(R.id.vp_fragment).currentItem] as searchAndRefresh).search(findViewById<MaterialEditText>(R.id.et_searchs).text.toString())
            }
        })

        //如果某个模块输入内容为空时，状态栏返回原始的页面信息
        findViewById<MaterialEditText>(R.id.et_searchs).addTextChangedListener( object : TextWatcher{
            // Only an emptied box searches here, passing the empty text so the current page drops
            // its search; non-empty text waits for a tap on cl_search.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(findViewById<MaterialEditText>(R.id.et_searchs).text.toString())){
                    (mFragments[findViewById<ViewPager>(R.id.vp_fragment).currentItem] as searchAndRefresh).search(findViewById<MaterialEditText>(R.id.et_searchs).text.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<SlidingTabLayout>(R.id.table_layout).setViewPager(
            findViewById<ViewPager>(R.id.vp_fragment),
            titles,
            this,
            mFragments
        )

        findViewById<SlidingTabLayout>(R.id.table_layout).setOnTabSelectListener(object : OnTabSelectListener {
            // Reloads the newly selected page; unlike search, this cast needs the concrete
            // WaybillManagementFragment type.
            override fun onTabSelect(position: Int) {
                //切换标签时重新加载对应页面的数据
                (mFragments[position] as WaybillManagementFragment).initData()

            }

            override fun onTabReselect(position: Int) {

            }
        })

        // The receiver reacts only to these four actions, each tied to a fixed page index.
        val intentFilter = IntentFilter();
        intentFilter.addAction("actionName");//自定义的广播
        intentFilter.addAction("tiHuoFenPay");//自定义的广播
        intentFilter.addAction("yunDiFenPay");//自定义的广播
        intentFilter.addAction("shouHuoFenPay");//自定义的广播

        timeChangeReceiver = TimeChangeReceiver()

        registerReceiver(timeChangeReceiver, intentFilter);

    }


    //监听刷新列表的广播
    lateinit var  timeChangeReceiver:TimeChangeReceiver
    /**
     * Inner so it can reach mFragments. For example, "tiHuoFenPay" reloads index 2, the "待提货" tab,
     * while "actionName" and "shouHuoFenPay" both reload index 4, "待收货"; "actionName" also shows a
     * long toast first. A null or other action matches no branch.
     */
    inner class TimeChangeReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
             if (intent?.action== "actionName"){
                Toast.makeText(context,"时间发生改变",Toast.LENGTH_LONG).show()

                 //待收货界面刷新
                 (mFragments[4] as WaybillManagementFragment).initData()


             }
            else if (intent?.action== "tiHuoFenPay"){
                 //待提货界面刷新
                 (mFragments[2] as WaybillManagementFragment).initData()
             }
            else if (intent?.action== "yunDiFenPay"){
                 //待运抵页面刷新
                 (mFragments[3] as WaybillManagementFragment).initData()
             }
            else if (intent?.action?: "" == "shouHuoFenPay"){
                 //待收货页面刷新
                 (mFragments[4] as WaybillManagementFragment).initData()
             }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // timeChangeReceiver is lateinit, so this relies on initView having run first; otherwise
        // reading it throws.
        unregisterReceiver(timeChangeReceiver);
    }

    /**
     * Reads the extra stored under the key "false". "goingwaybill" selects tab 1, and both
     * "delivery" and "waiting_delivery" select tab 2. "home", null or any other value leaves the
     * tab as it is.
     */
    override fun initData() {

        //接收首页传过来的数据
        val from = intent.getStringExtra("false")
        //避免判断多次
        when(from){
            "home" -> {
                //首页

            }

            "goingwaybill" -> {
                //在运单
                findViewById<SlidingTabLayout>(R.id.table_layout).currentTab = 1
            }

            "delivery" -> {
                findViewById<SlidingTabLayout>(R.id.table_layout).currentTab = 2

            }

            "waiting_delivery" -> {
                findViewById<SlidingTabLayout>(R.id.table_layout).currentTab = 2
            }
        }
    }

    /**
     * An empty string passed to search means "clear the search".
     */
    interface searchAndRefresh{
        /**
         * Called with the box text when cl_search is tapped, or with empty text once the box is
         * cleared.
         */
        fun search(str:String)
    }


}
