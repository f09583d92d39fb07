/*
 * Hosts two MessageFragment pages in a ViewPager driven by a SlidingTabLayout: business first,
 * then settlement. restoredPage gets each page's index along with a new fragment. mFragments keeps
 * that order for the tab layout.
 */
package com.example.shentongcargogold.app.main.home.message

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.example.shentongcargogold.R
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.BaseViewModel
import com.flyco.tablayout.SlidingTabLayout

/**消息中心：业务消息 / 结算消息；MessageFragment 使用这里的 mLoadingDiaog*/
class MessageActivity : BaseActivity<BaseViewModel>() {

    /**
     * The titles must keep the same order and count as mFragments.
     */
    var titles = arrayOf("业务消息", "结算消息")
    var mFragments: ArrayList<Fragment> = ArrayList()

    override fun initVM(): BaseViewModel = BaseViewModel()

    override fun getLayoutResId(): Int = R.layout.activity_message

    override fun initView() {
        setTitle("消息")
        mFragments.add(restoredPage(0, MessageFragment(MessageFragment.TYPE_BUSINESS_MESSAGE)))
        mFragments.add(restoredPage(1, MessageFragment(MessageFragment.TYPE_CHECKED_MESSAGE)))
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
    }

    override fun startObserve() {
    }
}
