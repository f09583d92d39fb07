/*
 * Shows the delivery tab. Each of three text views opens WebviewActivity with its own web address
 * from Api under the "url" extra. The fragment loads and observes nothing of its own, so a plain
 * BaseViewModel is enough.
 */
package com.example.shentongcargogold.app.main

import android.content.Intent
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.base.BaseFragment
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.base.put
import com.example.shentongcargogold.base.start
import kotlinx.android.synthetic.main.fragment_delivery.*

/**发货*/
class DeliveryFragment : BaseFragment<BaseViewModel>() {
    companion object {
        fun newInstance() = DeliveryFragment()
    }

    override fun initVM() = BaseViewModel()

    override fun getLayoutResId() = R.layout.fragment_delivery

    override fun initView() {}

    override fun initData() {}

    override fun initListener() {
        tv_ordinary.setOnClickListener { open(Api.API_WEB_ORDINARY) }
        tv_planned_delivery.setOnClickListener { open(Api.API_WEB_PLANNEDDELIVERY) }
        tv_car_list.setOnClickListener { open(Api.API_WEB_CARLIST) }
    }

    // Builds an Intent with the address under "url" and starts WebviewActivity from the host
    // activity.
    private fun open(url: String) {
        Intent().put("url", url).start(requireActivity(), WebviewActivity::class.java)
    }

    override fun startObserve() {}
}
