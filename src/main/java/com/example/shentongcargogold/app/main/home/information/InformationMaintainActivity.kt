/*
 * Shows and submits a company's maintenance record: the sender and receiver contacts plus a
 * business type. initData seeds the shared view model's record and requests company info, and that
 * info's observer replaces the record and labels the business type. Each onResume and onRestart
 * refetches the default contact list, and its observer fills the six contact fields from it. The
 * sure button writes those fields into the shared record, checks it and sends it to
 * companyModifyInfo as a map.
 */
package com.example.shentongcargogold.app.main.home.information

import android.content.Intent
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.InformationMaintainData
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.put
import com.example.shentongcargogold.base.start
import com.google.gson.Gson
import com.lxj.androidktx.core.getVM

/**
 * @desc 信息维护
 */
class InformationMaintainActivity : BaseActivity<InformationMaintainViewModel>() {

    var isDuo = false
    /**
     * These two flags let only the first deliver entry and the first other entry of a multi-entry
     * list fill the fields. They are reset before each list request.
     */
    var oneDeliver = true
    var oneReceiving = true
    /**
     * These six fields hold the chosen sender (Start) and receiver (End) contacts, filled by the
     * getDefaultList observer and copied into the shared record on submit.
     */
    var nameStart = ""
    var mobileStart = ""
    var idStart = ""
    var nameEnd = ""
    var mobileEnd = ""
    var idEnd = ""
    override fun getLayoutResId(): Int = R.layout.activity_information_manger

    override fun initVM(): InformationMaintainViewModel = getVM(InformationMaintainViewModel::class.java)

    override fun initView() {
        setTitle("信息维护")
    }

    override fun initData() {
        // Seeds an empty record so the sure button has something to write into before companyInfo
        // answers; postValue delivers it later on the main thread.
        mShareViewModel.informationMaintainData.postValue(InformationMaintainData())
        mViewModel.companyInfo()
    }

    override fun initListener() {
        findViewById<ConstraintLayout>(R.id.deliver_goods_info).setOnClickListener {
            Intent().put("select", "1").put("type", "0").start(this, DeliverAndReceivingListActivity::class.java)
        }
        findViewById<ConstraintLayout>(R.id.receiving_goods_info).setOnClickListener {
            Intent().put("select", "1").put("type", "1").start(this, DeliverAndReceivingListActivity::class.java)
        }
        findViewById<ConstraintLayout>(R.id.business_type).setOnClickListener {
            Intent().start(this, BusinessTypeActivity::class.java)
        }
        findViewById<Button>(R.id.sure).setOnClickListener {
            // These safe calls skip the writes when the shared record has no value yet. data is
            // then null and the first check fails with its toast, because isNullOrEmpty is true
            // for null.
            mShareViewModel.informationMaintainData?.value?.startName = nameStart
            mShareViewModel.informationMaintainData?.value?.startIdNo = idStart
            mShareViewModel.informationMaintainData?.value?.startMobile = mobileStart
            mShareViewModel.informationMaintainData?.value?.endName = nameEnd
            mShareViewModel.informationMaintainData?.value?.endIdNo = idEnd
            mShareViewModel.informationMaintainData?.value?.endMobile = mobileEnd
            val data = mShareViewModel.informationMaintainData.value
            // The checks run in order and stop at the first empty field, so only one toast
            // appears. endIdNo is not among them.
            if (data?.startName.isNullOrEmpty()) {
                toast("发货联系人不能为空")
                return@setOnClickListener
            }
            if (data?.startIdNo.isNullOrEmpty()) {
                toast("发货联系人证件不能为空")
                return@setOnClickListener
            }
            if (data?.startMobile.isNullOrEmpty()) {
                toast("发货联系人电话不能为空")
                return@setOnClickListener
            }
            if (data?.endName.isNullOrEmpty()) {
                toast("收货联系人不能为空")
                return@setOnClickListener
            }
            if (data?.endMobile.isNullOrEmpty()) {
                toast("收货联系人电话不能为空")
                return@setOnClickListener
            }
            val json: String = Gson().toJson(data)
            // A Gson round-trip turns the record into a map keyed by its serialized field names.
            // Gson reads untyped JSON numbers back as Double.
            val map: Map<*, *> = Gson().fromJson<HashMap<*, *>>(json, HashMap::class.java)
            mViewModel.companyModifyInfo(map)
            // The dialog stays up until the companyModifyInfo state observer dismisses it.
            mLoadingDiaog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // An activity coming back from stopped gets onRestart, then onStart, then onResume, so in
        // that case getDefaultList is requested twice and the flags reset both times.
        oneDeliver = true
        oneReceiving = true
        isDuo = false
        mViewModel.getDefaultList()
    }

    override fun onRestart() {
        super.onRestart()
        oneDeliver = true
        oneReceiving = true
        isDuo = false
        mViewModel.getDefaultList()
    }

    override fun startObserve() {
        // BusinessTypeActivity changes the shared record; show its choice on return.
        mShareViewModel.informationMaintainData.observe(this) {
            if (it.categoryStr.isNotEmpty()) findViewById<TextView>(R.id.tv_business_type).text = it.categoryStr
        }
        mViewModel.also {
            // The category code becomes a display name, which is stored as categoryStr and shown.
            // The whole record is then posted, replacing the seeded one and firing the shared
            // observer above.
            it.companyInfo.observe(this) { data ->
                data.also {
                    val str: String = businessTypeName(it.category)
                    findViewById<TextView>(R.id.tv_business_type).text = str
                    it.categoryStr = str
                }
                mShareViewModel.informationMaintainData.postValue(data)
            }

            it.companyModifyInfo.observe(this){
                toast("提交成功")
            }

            it.companyModifyInfo.state.observe(this) {
                // The dialog is dismissed on any state change of the submit request before the
                // state is handed to observer.
                mLoadingDiaog.dismiss()
                observer(mViewModel.companyModifyInfo)
            }

            it.getDefaultList.observe(this) {
                // The stored contacts are cleared first, so a contact no longer in the list is not
                // submitted; an empty list also relabels both rows as "未添加".
                nameStart = ""
                idStart = ""
                mobileStart = ""
                nameEnd = ""
                idEnd = ""
                mobileEnd = ""
                // With zero entries both rows read "未添加" and all fields stay empty, so submitting
                // stops at the sender name check.
                if (it.size == 0) {
                    findViewById<TextView>(R.id.start).text = "未添加"
                    findViewById<TextView>(R.id.end).text = "未添加"
                } else if (it.size == 1) {
                    val reliverAndReceivingData:ReliverAndReceivingData = Gson().fromJson(it[0],ReliverAndReceivingData::class.java)
                    // In a single entry, category "0" fills the sender side and any other value
                    // fills the receiver side. A null name, idNo or phone throws at the !!
                    // operator.
                    if (reliverAndReceivingData?.category=="0"){
                        findViewById<TextView>(R.id.start).text = reliverAndReceivingData?.name
                        nameStart = reliverAndReceivingData?.name!!
                        idStart = reliverAndReceivingData?.idNo!!
                        mobileStart = reliverAndReceivingData?.phone!!
                    }else{
                        findViewById<TextView>(R.id.end).text = reliverAndReceivingData?.name
                        nameEnd = reliverAndReceivingData?.name!!
                        idEnd = reliverAndReceivingData?.idNo!!
                        mobileEnd = reliverAndReceivingData?.phone!!
                    }
                } else {
                    // For several entries, the first with category "0" fills the sender side and
                    // the first other one fills the receiver side, and the flags skip the rest.
                    // Example: entries [receiver A, sender B, sender C] give end = A and start =
                    // B, and C is ignored.
                    isDuo = true
                    if (it.size - 1 >= 0) {
                        for (i in 0..it.size - 1) {
                            val reliverAndReceivingData:ReliverAndReceivingData = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)
                            if (reliverAndReceivingData?.category=="0"){
                                if (oneDeliver) {
                                    // Each field parses the same JSON string again, so all four
                                    // values come from entry i.
                                    findViewById<TextView>(R.id.start).text = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.name
                                    nameStart = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.name!!
                                    idStart = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.idNo!!
                                    mobileStart = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.phone!!
                                    oneDeliver = false
                                }
                            }else{
                                if (oneReceiving) {
                                    findViewById<TextView>(R.id.end).text = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.name
                                    nameEnd = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.name!!
                                    idEnd = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.idNo!!
                                    mobileEnd = Gson().fromJson(it[i],ReliverAndReceivingData::class.java)?.phone!!
                                    oneReceiving = false
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 业务类型编码转为名称，未知编码按干线普货运输处理
     */
    private fun businessTypeName(category: String): String = when (category) {
        "1002998" -> "集装箱运输"
        "1003997" -> "城市配送"
        "1003998" -> "农村配送"
        "1003999" -> "其他"
        else -> "干线普货运输"
    }
}
