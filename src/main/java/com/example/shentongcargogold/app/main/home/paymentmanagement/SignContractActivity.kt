/*
 * Confirms receipt of one waybill. The button calls orderBatchRG with the batch address, the id
 * and "3". On success the screen shows a toast, sends an "actionName" broadcast and closes.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import android.content.Intent
import android.widget.Button
import androidx.lifecycle.Observer
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementViewModel
import com.example.shentongcargogold.base.BaseActivity
import com.lxj.androidktx.core.getVM

/**
 * 确认收货：运单 id 由 "id" 传入
 */
class SignContractActivity : BaseActivity<WaybillManagementViewModel>() {

    var id = ""

    override fun initVM(): WaybillManagementViewModel = getVM(WaybillManagementViewModel::class.java)

    override fun getLayoutResId(): Int = R.layout.activity_sign_contract

    override fun initView() {
        setTitle("确认收货")
    }

    override fun initData() {
        // A missing extra becomes the text "null", because the string template turns a null into
        // that word.
        id = "${intent.getStringExtra("id")}"
    }

    override fun initListener() {
        findViewById<Button>(R.id.bt_confirm_receipt).setOnClickListener {
            mViewModel.orderBatchRG(Api.API_ORDER_BATCHRG, id, "3")
        }
    }

    override fun startObserve() {
        mViewModel.orderBatchRG.observe(this, Observer {
            toast("收货成功")
            // 通知运单列表刷新
            val intent = Intent()
            // Any receiver registered for "actionName" gets this broadcast, which carries no
            // extras.
            intent.action = "actionName"
            sendBroadcast(intent)
            finish()
        })
        mViewModel.orderBatchRG.state.observe(this, getObserver(mViewModel.orderBatchRG))
    }
}
