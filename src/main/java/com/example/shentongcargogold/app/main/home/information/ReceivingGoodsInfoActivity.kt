/*
 * Form screen for adding or editing one receiving contact. initData reads the jump and data extras
 * and, when not adding, prefills the fields from the JSON contact. The sure button validates the
 * input and calls add or upDate on the ViewModel. startObserve watches only the LiveData that
 * matches jump and finishes the screen once it emits, so it depends on initData having set jump
 * first.
 */
package com.example.shentongcargogold.app.main.home.information

import androidx.lifecycle.Observer
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.getTextZ
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_receiving_goods_info.*

class ReceivingGoodsInfoActivity : BaseActivity<DeliverAndReceivingListViewModel>() {
    var stringExtra = ""
    var jump = ""//1:添加，其他：修改
    var isDefault = ""

    override fun getLayoutResId(): Int = R.layout.activity_receiving_goods_info

    override fun initVM(): DeliverAndReceivingListViewModel =
        DeliverAndReceivingListViewModel()

    override fun initView() {
        setTitle("收货人信息")
    }

    override fun initData() {
        onOffView.setDefOff(true)
        // The string template turns a missing extra into "null", which is not "1", so the screen
        // takes the edit path.
        jump = "${intent.getStringExtra("jump")}"

        stringExtra = "${intent.getStringExtra("data")}"
        if (jump != "1") {
            val contact = Gson().fromJson(
                stringExtra, ReliverAndReceivingData::class.java
            )
            contacts.setText(contact.name)
            id_card.setText(contact.idNo)
            mobile.setText(contact.phone)
            // Only "0" turns the switch off; any other value, including null, leaves it on.
            if (contact.isDefault == "0") {
                onOffView.setDefOff(false)
            } else {
                onOffView.setDefOff(true)
            }
        }

    }

    override fun initListener() {
        sure.setOnClickListener {
            // Switch on maps to "1" and off to "0", the same codes that initData reads back.
            isDefault = if (onOffView.defOff) {
                "1"
            } else {
                "0"
            }
            if (!contacts.isNotEmpty() || !mobile.isNotEmpty()) {
                toast("内容不能为空")
                return@setOnClickListener
            }
            if (jump == "1") {
                mViewModel.add(
                    "1",
                    getTextZ(contacts),
                    getTextZ(mobile),
                    getTextZ(id_card),
                    isDefault
                )
            } else {
                // The JSON is parsed again only to supply the record id for the update.
                val contact =
                    Gson().fromJson(
                        stringExtra,
                        ReliverAndReceivingData::class.java
                    )
                mViewModel.upDate(
                    contact.id,
                    "1",
                    getTextZ(contacts),
                    getTextZ(mobile),
                    getTextZ(id_card),
                    isDefault
                )
            }
        }
    }

    override fun startObserve() {
        if (jump == "1") {
            mViewModel.add.observe(this, Observer {
                toast("添加成功")
                finish()
            })
        } else {
            mViewModel.upDate.observe(this, Observer {
                toast("修改成功")
                finish()
            })
        }
    }
}
