/*
 * Builds the home tab. Each text view starts one management screen from the host activity, with
 * either no extras or a few string extras. The fragment loads and observes nothing itself, so a
 * plain BaseViewModel is enough. Clicks start activities from requireActivity, so they need the
 * fragment to be attached.
 */
package com.example.shentongcargogold.app.main.home

import android.content.Intent
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.main.home.information.DeliverAndReceivingListActivity
import com.example.shentongcargogold.app.main.home.information.InformationMaintainActivity
import com.example.shentongcargogold.app.main.home.linemaintenance.LineMaintenanceActivity
import com.example.shentongcargogold.app.main.home.message.MessageActivity
import com.example.shentongcargogold.app.main.home.paymentmanagement.PaymentManagementActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementActivity
import com.example.shentongcargogold.base.BaseFragment
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.base.put
import com.example.shentongcargogold.base.start
import kotlinx.android.synthetic.main.fragment_home.*

/**首页*/
class HomeFragment : BaseFragment<BaseViewModel>() {
    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun initVM() = BaseViewModel()

    override fun getLayoutResId() = R.layout.fragment_home

    override fun initView() {}

    override fun initData() {}

    override fun initListener() {
        // Passes an extra keyed "false" with the value "home". This is the only entry here that
        // sets it.
        tv_waybill_management.setOnClickListener {
            Intent().put("false", "home").start(requireActivity(), WaybillManagementActivity::class.java)
        }
        tv_payment_management.setOnClickListener {
            // The payment, information, message and line entries pass no extras at all.
            Intent().start(requireActivity(), PaymentManagementActivity::class.java)
        }
        tv_information.setOnClickListener {
            Intent().start(requireActivity(), InformationMaintainActivity::class.java)
        }
        tv_deliver_list.setOnClickListener {
            // The delivery and receiving lists share DeliverAndReceivingListActivity. Here type is
            // "0" and in the receiving entry below it is "1"; both set select to "1".
            Intent().put("select", "1").put("type", "0").start(requireActivity(), DeliverAndReceivingListActivity::class.java)
        }
        tv_receiving_list.setOnClickListener {
            Intent().put("select", "1").put("type", "1").start(requireActivity(), DeliverAndReceivingListActivity::class.java)
        }
        tv_message.setOnClickListener {
            Intent().start(requireActivity(), MessageActivity::class.java)
        }
        tv_line.setOnClickListener {
            Intent().start(requireActivity(), LineMaintenanceActivity::class.java)
        }
    }

    override fun startObserve() {}
}
