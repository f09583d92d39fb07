/*
 * Hosts three payment-order list pages in a ViewPager2 whose swiping is switched off. The only way
 * to change page is through the three tab text views, which restyle all three tabs and set
 * currentItem. initView fills mFragments once, reusing pages the pager restored, and the adapter
 * returns those same instances. Search text from the activity is forwarded to whichever page is
 * current, so mFragments must be filled before search is called.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.example.shentongcargogold.R
import com.example.shentongcargogold.base.BaseFragment
import com.example.shentongcargogold.base.BaseViewModel
import kotlinx.android.synthetic.main.fragment_pay_model.view.*

class PayModelFragment : BaseFragment<BaseViewModel>(),
    PaymentManagementActivity.searchAndRefresh {
    companion object {
        fun newInstance() = PayModelFragment()
    }

    // Positions 0, 1 and 2 must match the currentItem values set by the three tab listeners and by
    // search.
    var mFragments: ArrayList<Fragment> = ArrayList()

    // The fragment makes no requests of its own, which is why initData and startObserve are empty.
    override fun initVM() = BaseViewModel()
    override fun getLayoutResId() = R.layout.fragment_pay_model

    override fun initData() {}

    override fun initView() {
        // Tab 0 (应发运费). The three pages differ only in the second and third arguments: "10","0"
        // here, "1","0" for tab 1, "","1" for tab 2. A page that the pager restored after the screen
        // was recreated (tagged "f" and its position) is taken instead of a new one.
        mFragments.add(
            childFragmentManager.findFragmentByTag("f0") ?: PaymentManagementFragment(
                "http://company.cargo.example/company/order/list",
                "10",
                "0",
                "4",
                "",
                "",
                ""
            )
        )
        // Tab 1 (已到款), selected by tv_pay_in.
        mFragments.add(
            childFragmentManager.findFragmentByTag("f1") ?: PaymentManagementFragment(
                "http://company.cargo.example/company/order/list",
                "1",
                "0",
                "4",
                "",
                "",
                ""
            )
        )
        // Tab 2 (分段结算), selected by tv_pay_fen.
        mFragments.add(
            childFragmentManager.findFragmentByTag("f2") ?: PaymentManagementFragment(
                "http://company.cargo.example/company/order/list",
                "",
                "1",
                "4",
                "",
                "",
                ""
            )
        )
        // Built with this fragment, FragmentStateAdapter keeps its pages in childFragmentManager
        // under the "f"-plus-position tags looked up above.
        view!!.vp_pay_fragment.adapter =
            object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    // This is 3 once initView has added the pages.
                    return mFragments.size
                }

                // This returns the instance already in mFragments, so search reaches the same
                // object that is shown; restored pages never come here, the pager keeps them.
                override fun createFragment(position: Int): Fragment {
                    return mFragments[position]
                }

            }
        view!!.vp_pay_fragment.currentItem = 0
        // With swiping off, currentItem changes only in the tab listeners below.
        view!!.vp_pay_fragment.isUserInputEnabled = false;//禁止滑动
    }

    override fun startObserve() {

    }

    // Each listener gives its own tab white text and the selected background, resets the other two
    // to blue text and their default backgrounds, and then moves the pager to its index.
    override fun initListener() {
        //应发运费
        view!!.tv_pay_issue.setOnClickListener {
            view!!.tv_pay_issue.setTextColor(resources.getColor(R.color.white));
            view!!.tv_pay_issue.setBackgroundResource(R.drawable.bg_pay_real);
            view!!.tv_pay_in.setTextColor(resources.getColor(R.color.blue_main));
            view!!.tv_pay_in.setBackgroundResource(R.drawable.bg_pay_dao_def);
            view!!.tv_pay_fen.setTextColor(resources.getColor(R.color.blue_main));
            view!!.tv_pay_fen.setBackgroundResource(R.drawable.bg_pay_fen_def);
            view!!.vp_pay_fragment.currentItem = 0
        }
        //已到款
        view!!.tv_pay_in.setOnClickListener {
            view!!.tv_pay_issue.setTextColor(resources.getColor(R.color.blue_main));
            view!!.tv_pay_issue.setBackgroundResource(R.drawable.bg_pay_real_def);
            view!!.tv_pay_in.setTextColor(resources.getColor(R.color.white));
            view!!.tv_pay_in.setBackgroundResource(R.color.blue_main);
            view!!.tv_pay_fen.setTextColor(resources.getColor(R.color.blue_main));
            view!!.tv_pay_fen.setBackgroundResource(R.drawable.bg_pay_fen_def);
            view!!.vp_pay_fragment.currentItem = 1
        }
        //分段结算
        view!!.tv_pay_fen.setOnClickListener {
            view!!.tv_pay_issue.setTextColor(resources.getColor(R.color.blue_main));
            view!!.tv_pay_issue.setBackgroundResource(R.drawable.bg_pay_real_def);
            view!!.tv_pay_in.setTextColor(resources.getColor(R.color.blue_main));
            view!!.tv_pay_in.setBackgroundResource(R.drawable.bg_pay_dao_def);
            view!!.tv_pay_fen.setTextColor(resources.getColor(R.color.white));
            view!!.tv_pay_fen.setBackgroundResource(R.drawable.bg_pay_fen);
            view!!.vp_pay_fragment.currentItem = 2
        }
    }

    // The current page is cast to the nested searchAndRefresh declared below, not the
    // PaymentManagementActivity one. The cast fails if that page does not implement it.
    override fun search(value: String) {
        (mFragments[view!!.vp_pay_fragment.currentItem] as searchAndRefresh).search(
            value
        )
    }

    // This is the interface the pages implement to receive search text. It is separate from
    // PaymentManagementActivity.searchAndRefresh, which this fragment itself implements.
    interface searchAndRefresh {
        fun search(value: String)
    }

}
