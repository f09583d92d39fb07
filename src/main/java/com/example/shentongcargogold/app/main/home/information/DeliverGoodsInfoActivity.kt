/*
 * Shows a form for adding or editing a shipper contact. It reads a "jump" flag and a JSON contact
 * from the intent, fills the name, ID and phone fields and a default switch, and the confirm
 * button calls either add or upDate on the view model. A flag of "1" means add; any other value
 * means update. startObserve branches on jump, so it relies on initData having set it first.
 */
package com.example.shentongcargogold.app.main.home.information

import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.getTextZ
import com.example.shentongcargogold.utils.OnOffView
import com.google.gson.Gson
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText
import kotlinx.android.synthetic.main.activity_deliver_goods_info.*

class DeliverGoodsInfoActivity : BaseActivity<DeliverAndReceivingListViewModel>() {
    override fun initVM(): DeliverAndReceivingListViewModel {
        return DeliverAndReceivingListViewModel()
    }

    override fun initView() {
        setTitle("发货人信息")
    }

    var stringExtra: String = ""
    var jump: String = ""
    var isDefault: String = ""

    override fun initData() {
        onOffView.setDefOff(true)
        // The string template turns a missing extra into "null", so an intent without "jump" takes
        // the edit path.
        jump = "${intent.getStringExtra("jump")}"
        stringExtra = "${intent.getStringExtra("data")}"
        if (jump != "1") {
            val contact = Gson().fromJson(stringExtra, ReliverAndReceivingData::class.java)
            contacts.setText(contact.name)
            id_card.setText(contact.idNo)
            mobile.setText(contact.phone)
            // Only "0" turns the switch off; "1", or any other value, leaves it on.
            if (contact.isDefault == "0")
                onOffView.setDefOff(false)
            else
                onOffView.setDefOff(true)
        }

    }

    override fun initListener() {
        sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (onOffView.defOff)
                    isDefault = "1"
                else
                    isDefault = "0"
                if (contacts.isNotEmpty() && id_card.isNotEmpty() && mobile.isNotEmpty()) {
                    if (jump == "1")
                        mViewModel.add("0", contacts.getTextZ(), mobile.getTextZ(), id_card.getTextZ(), isDefault)
                    else {
                        // The contact is parsed again from the same extra only to get its id for
                        // the update.
                        val contact = Gson().fromJson(stringExtra, ReliverAndReceivingData::class.java)
                        mViewModel.upDate(contact.id, "0", contacts.getTextZ(), mobile.getTextZ(), id_card.getTextZ(), isDefault)
                    }
                } else {
                    toast("内容不能为空")
                }
            }
        })
    }


    override fun startObserve() {
        // Only the LiveData matching the click branch is observed; either success shows a toast
        // and closes the screen.
        if (jump == "1")
            mViewModel.add.observe(this, object : Observer<String> {
                override fun onChanged(s: String?) {
                    toast("添加成功")
                    finish()
                }
            })
        else mViewModel.upDate.observe(this, object : Observer<String> {
            override fun onChanged(s: String?) {
                toast("修改成功")
                finish()
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_deliver_goods_info
    }
}
