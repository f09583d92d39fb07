/*
 * Shows the payment details of one waybill, which arrives as JSON in the launching intent.
 * initData decodes it with Gson and fills the labels for status, addresses, cargo, driver, payee
 * and fees. Rows are shown or hidden first by the intent's "state" extra, then by the waybill's
 * own state, and last by the driver's verification state. When payState is "1", initData asks the
 * view model for split-payment detail, and the observer set up in startObserve fills a ListView
 * with the flow list that comes back. The contact-driver buttons confirm in a MaterialDialog whose
 * positive action is DriverDialCallback.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillDetailedActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementViewModel
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.formatDouble2
import com.example.shentongcargogold.base.put
import com.example.shentongcargogold.base.start
import com.example.shentongcargogold.base.stampToDate
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * WaybillManagementViewModel serves the split-payment request, and the shared view model
 * (mShareViewModel) supplies the company rate used for the fee totals.
 */
class PaymentDetailedActivity : BaseActivity<WaybillManagementViewModel>() {

    /**
     * Returns a new WaybillManagementViewModel. Its fenPayDetail request and LiveData are the only
     * view-model members this screen uses.
     */
    override fun initVM(): WaybillManagementViewModel {
        return WaybillManagementViewModel()
    }

    override fun initView() {
        setTitle("运单详情")
    }

    override fun initListener() {

    }

    override fun initData() {
        // The "data" extra must hold the waybill as JSON, because payState is read on it without a
        // null check before any other use.
        val data = intent.getStringExtra("data")
        // This "state" extra is separate from the waybill's own state field, and when it is 11, 4
        // or 5 it takes over the row layout below.
        val state = intent.getStringExtra("state")
        var waybillManagementData = Gson().fromJson(data, WaybillManagementData::class.java)
        // Only payState "1" fetches split-payment detail from a portal URL built from the waybill
        // id. The response is not returned here; it arrives through the fenPayDetail LiveData
        // handled in startObserve.
        if(waybillManagementData.payState == "1"){
            mViewModel.fenPayDetail("http://portal.example/company/order/detail/${waybillManagementData.id}")
        }
        // The split-payment tag is shown for the same payState "1" case. Otherwise it keeps its
        // layout default.
        if(waybillManagementData?.payState == "1"){
            findViewById<TextView>(R.id.tv_pay_fen_state).visibility = View.VISIBLE
        }
        // Maps the state code to its status label. Codes 7 and 13 also reveal the failure-reason
        // block and fill it from remark before giving their label. Code 10 and any unknown or null
        // code give an empty label.
        var stateText = if (waybillManagementData?.state == "0") {
            "待承接"
        } else if (waybillManagementData?.state == "1") {
            "待提货"
        } else if (waybillManagementData?.state == "2") {
            "待运抵"
        } else if (waybillManagementData?.state == "3") {
            "待收货"
        } else if (waybillManagementData?.state == "4") {
            "待支付"
        } else if (waybillManagementData?.state == "5") {
            "支付中"
        } else if (waybillManagementData?.state == "6") {
            "已完成"
        } else if (waybillManagementData?.state == "7") {
            // These calls run as side effects inside the if-expression, whose value is still the
            // label string on its last line.
            findViewById<TextView>(R.id.tv_failure).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reasons_failure).visibility = View.VISIBLE
            findViewById<View>(R.id.view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reasons_failure).text = "${waybillManagementData?.remark}"
            "支付失败"
        } else if (waybillManagementData?.state == "8") {
            "余额不足"
        } else if (waybillManagementData?.state == "9") {
            "已关闭"
        } else if (waybillManagementData?.state == "11") {
            "待提交审核"
        } else if (waybillManagementData?.state == "12") {
            "运单审核中"
        } else if (waybillManagementData?.state == "13") {
            findViewById<TextView>(R.id.tv_failure).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reasons_failure).visibility = View.VISIBLE
            findViewById<View>(R.id.view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reasons_failure).text = "${waybillManagementData?.remark}"
            "审核失败"
        } else {
            ""
        }
        // Only the label is set here. Row visibility for each state is decided in the blocks that
        // follow.
        findViewById<TextView>(R.id.tv_status).text = stateText

        // Intent states 11, 4 and 5 get the same layout: the delivery-time row and the
        // verification tag are shown and the action button is hidden, whatever the waybill's own
        // state is.
        if (state == "11"){
            findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_button).visibility = View.GONE

        }else if (state == "4"){
            findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_button).visibility = View.GONE

        }else if (state == "5"){
            findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_button).visibility = View.GONE
        }
        else{
            // With no override from the intent, the waybill's state picks the rows. State 0 shows
            // only the expiry-time row and hides the pickup time, the driver, plate and phone, the
            // payee rows, the action button and three dividers.
            if (waybillManagementData?.state == "0"){
                findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_failure_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_goods).visibility = View.GONE
                findViewById<TextView>(R.id.tv_take_delivery_goods_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_driver).visibility = View.GONE
                findViewById<TextView>(R.id.tv_carriage_driver).visibility = View.GONE
                findViewById<TextView>(R.id.tv_plate_number).visibility = View.GONE
                findViewById<TextView>(R.id.tv_driver_plate_number).visibility = View.GONE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.GONE
                findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
                findViewById<TextView>(R.id.tv_driver_phone).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payees).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payee).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payee_phones).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payee_phone).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payee_IDCards).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payee_IDCard).visibility = View.GONE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
                findViewById<View>(R.id.view3).visibility = View.GONE
                findViewById<View>(R.id.view4).visibility = View.GONE
                findViewById<View>(R.id.view5).visibility = View.GONE

            }else if(waybillManagementData?.state == "1"){
                findViewById<TextView>(R.id.tv_take_delivery_goods).visibility = View.GONE
                findViewById<TextView>(R.id.tv_take_delivery_goods_time).visibility = View.GONE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<View>(R.id.view3).visibility = View.GONE
                findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button3)
                findViewById<TextView>(R.id.tv_button).text = "联系司机"
                // The listener captures waybillManagementData, so the dialog and the callback use
                // the same decoded object.
                findViewById<TextView>(R.id.tv_button).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        MaterialDialog.Builder(this@PaymentDetailedActivity)
                            .content("是否拨打：${waybillManagementData?.driver?.mobile}？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(DriverDialCallback(this@PaymentDetailedActivity, waybillManagementData))
                            .show()
                    }
                })
            }else if (waybillManagementData?.state == "2"){
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button3)
                findViewById<TextView>(R.id.tv_button).text = "联系司机"
                findViewById<TextView>(R.id.tv_button).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        MaterialDialog.Builder(this@PaymentDetailedActivity)
                            .content("是否拨打：${waybillManagementData?.driver?.mobile}？")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(DriverDialCallback(this@PaymentDetailedActivity, waybillManagementData))
                            .show()
                    }
                })
            }else if (waybillManagementData?.state == "3"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                // In state 3 the button is active only for a verified driver (driveState "3"). It
                // then gets the blue background and a click listener, while any other driveState
                // gets a different background and no listener here.
                if(waybillManagementData?.driveState == "3"){
                    findViewById<TextView>(R.id.tv_unverified).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_blue_main)
                    findViewById<TextView>(R.id.tv_button).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Builds an Intent carrying the waybill id through the base put/start
                            // helpers and opens SignContractActivity.
                            Intent().put("id", waybillManagementData.id).start(this@PaymentDetailedActivity, SignContractActivity::class.java)
                            }

                    })
                }
                else {
                    findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button4)
                }
            }else if (waybillManagementData?.state == "11"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "12"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "13"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "7"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "4"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "8"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "5"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "6"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else if (waybillManagementData?.state == "9"){
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }else {
                findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_button).visibility = View.GONE
            }
        }

        // String templates render a null field as the text "null" rather than "-".
        findViewById<TextView>(R.id.tv_order_number).text = "${waybillManagementData?.sno}"

        // Joins province, city, area and street address with no separator, so any null part shows
        // up as "null" inside the address. The trailing + "" changes nothing.
        findViewById<TextView>(R.id.tv_deliver_goods_place_loading).text = "${waybillManagementData?.stProvince}${waybillManagementData?.stCity}${waybillManagementData?.stArea}${waybillManagementData?.stAddress}" + ""
        findViewById<TextView>(R.id.tv_deliver_goods_person_name).text = "${waybillManagementData?.stName}"
        findViewById<TextView>(R.id.tv_deliver_goods_person_IDCard).text = "${waybillManagementData?.stNo}"
        findViewById<TextView>(R.id.tv_deliver_goods_person_phone).text = "${waybillManagementData?.stMobile}"

        findViewById<TextView>(R.id.tv_take_delivery_goods_place_landing).text = "${waybillManagementData?.destProvince}${waybillManagementData?.destCity}${waybillManagementData?.destArea}${waybillManagementData?.destAddress}" + ""
        findViewById<TextView>(R.id.tv_take_delivery_goods_person_name).text = "${waybillManagementData?.destName}"
        findViewById<TextView>(R.id.tv_take_delivery_goods_person_IDCard).text = "${waybillManagementData?.destNo}"
        findViewById<TextView>(R.id.tv_take_delivery_goods_person_phone).text = "${waybillManagementData?.destMobile}"
        // "0.00" pads to two decimals and rounds half-even, so 1500.5 becomes "1500.50".
        var df = DecimalFormat("0.00")
        val price = df.format(waybillManagementData?.price)
        // unit picks the quantity field and its measure word: 1 uses stAmount with 吨, 2 uses
        // volume with 方, 3 uses amount with 车, 4 uses amount with 件. Any other unit shows a fixed
        // "1车". Example: price 1500.5, unit 1, stAmount 30 and name 煤 give "1500.50元，30吨，煤".
        if(waybillManagementData?.unit == "1"){
            findViewById<TextView>(R.id.tv_cargo_information).text = "${price}元，${waybillManagementData?.stAmount}吨" + "，${waybillManagementData?.name}"
        }else if(waybillManagementData?.unit == "2"){
            findViewById<TextView>(R.id.tv_cargo_information).text = "${price}元，${waybillManagementData?.volume}方" + "，${waybillManagementData?.name}"
        }
        else if(waybillManagementData?.unit == "3"){
            findViewById<TextView>(R.id.tv_cargo_information).text = "${price}元，${waybillManagementData?.amount}车" + "，${waybillManagementData?.name}"
        }
        else if(waybillManagementData?.unit == "4"){
            findViewById<TextView>(R.id.tv_cargo_information).text = "${price}元，${waybillManagementData?.amount}件" + "，${waybillManagementData?.name}"
        }
        else {
            findViewById<TextView>(R.id.tv_cargo_information).text = "${price}元，1车" + "，${waybillManagementData?.name}"
        }
        // createTime goes through stampToDate and is parsed back with this pattern, so parsing
        // succeeds only if stampToDate emits yyyy-MM-dd HH:mm:ss. On any exception, date stays
        // null.
        val formatter =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = formatter.parse(stampToDate("${waybillManagementData?.createTime}"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val calendar = Calendar.getInstance() //得到日历
        // The fallback to now only gives the calendar a time. When date is null, the computed
        // expiry is discarded and "-" is shown instead.
        calendar.time = date ?: Date() //把创建时间赋给日历
        // Adds 720 hours, which is 30 days. A waybill created at 08:00 on one day expires at 08:00
        // thirty days later, printed in the same pattern.
        calendar.add(Calendar.HOUR, 720)
        val expiryTime = calendar.time

        findViewById<TextView>(R.id.tv_failure_time).text = if (date == null) "-" else formatter.format(expiryTime)

        // A null pickup or delivery time shows "-". Otherwise the value's string form goes through
        // stampToDate.
        findViewById<TextView>(R.id.tv_take_delivery_goods_time).text = if(waybillManagementData.stTime != null) stampToDate(waybillManagementData.stTime.toString()) else "-"
        findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).text = if(waybillManagementData.destTime != null) stampToDate(waybillManagementData.destTime.toString()) else "-"

        // Driver name, plate and phone fall back to "-" when absent, unlike the order and address
        // fields above, which print "null".
        findViewById<TextView>(R.id.tv_carriage_driver).text = if(waybillManagementData?.driver?.name != null) waybillManagementData?.driver?.name  else "-"
        findViewById<TextView>(R.id.tv_driver_plate_number).text = if(waybillManagementData?.truck?.code != null) waybillManagementData?.truck?.code  else "-"
        findViewById<TextView>(R.id.tv_driver_phone).text = if(waybillManagementData?.driver?.mobile != null) waybillManagementData?.driver?.mobile  else "-"

        // This runs after all the state branches, so driveState sets tv_unverified last. A
        // verified driver (3) or an unknown driveState hides it, whatever the branches above
        // chose, while 1, 2 and 4 show their labels.
        if (waybillManagementData?.driveState == "1"){
            findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unverified).text = "已注册"
        }else if(waybillManagementData?.driveState == "2"){
            findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unverified).text = "认证中"
        }else if(waybillManagementData?.driveState == "3"){
            findViewById<TextView>(R.id.tv_unverified).visibility = View.GONE
            findViewById<TextView>(R.id.tv_unverified).text = "已认证"
        }else if(waybillManagementData?.driveState == "4"){
            findViewById<TextView>(R.id.tv_unverified).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unverified).text = "认证失败"
        }else{
            findViewById<TextView>(R.id.tv_unverified).visibility = View.GONE
            findViewById<TextView>(R.id.tv_unverified).text = ""
        }


        // Payee name, phone and ID number use the same "-" fallback as the driver fields.
        findViewById<TextView>(R.id.tv_payee).text = if(waybillManagementData?.payee?.name != null) waybillManagementData?.payee?.name  else "-"
        findViewById<TextView>(R.id.tv_payee_phone).text = if(waybillManagementData?.payee?.phone != null) waybillManagementData?.payee?.phone else "-"
        findViewById<TextView>(R.id.tv_payee_IDCard).text = if(waybillManagementData?.payee?.idNo != null) waybillManagementData?.payee?.idNo  else "-"
        //获取费率
        val rate = mShareViewModel.userInfo.value?.company?.rate
        findViewById<TextView>(R.id.tv_rate).text = "$rate%"
        // The total is grossed up so that taking off rate percent leaves the price: total = price
        // / (1 − rate / 100). For example, price 1000 and rate 6 give 1000 / 0.94 ≈ 1063.8298
        // before formatDouble2 and the two-decimal display. A null rate counts as 0, so the total
        // equals the price.
        waybillManagementData?.price?.let {
            val totalFreightMoney= formatDouble2(
                it/(1-(rate ?: 0.0)*0.01)
            )
            // Freight money shows the raw price. Only the total includes the rate.
            findViewById<TextView>(R.id.tv_freight_money).text = "¥ "+DecimalFormat("0.00").format(waybillManagementData?.price)
            findViewById<TextView>(R.id.tv_total_freight_money).text = "¥ "+DecimalFormat("0.00").format(totalFreightMoney)
        }
    }

    /**
     * Each emission of the split-payment detail is read for its wbFlowList array. An empty list
     * leaves the ListView untouched.
     */
    override fun startObserve() {
        mViewModel.fenPayDetail.observe(this, Observer<JsonObject> {
            val flowList = it.getAsJsonArray("wbFlowList")
            if(flowList.size() != 0){
                val view = findViewById<ListView>(R.id.pay_listView)
                val layoutParams = view.layoutParams
                // Fixes the ListView height at 28dp per flow row, converted to pixels with the
                // screen density. For example, 3 rows give 84dp, which is 252 px at density 3.
                layoutParams.height =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f * flowList.size(), resources.displayMetrics).toInt()
                // Logs the first flow entry at error level under the tag "Dbg".
                Log.e("Dbg", flowList.get(0).toString())
                // Reuses the list adapter from WaybillDetailedActivity and hands it the JSON array
                // of flows together with this activity.
                findViewById<ListView>(R.id.pay_listView).adapter = WaybillDetailedActivity.ListViewAdapter(flowList,this)

            }
        })
    }

    /**
     * Supplies the layout that holds every view looked up by id in initData and startObserve.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_payment_detailed

    }
}
