/*
 * Shows one waybill's details, read from a JSON string in the "data" intent extra, with a separate
 * "state" extra choosing how rows and the action button are laid out. initData parses the waybill
 * and requests split-payment detail when payState is "1". It then sets the status label, picks
 * visibilities by state, and fills the address, cargo, time, driver, payee and freight text.
 * startObserve turns the fenPayDetail result into a payment list, and reacts to orderBatchRG
 * success by showing a toast, sending a broadcast and closing. The nested listeners open confirm
 * dialogs whose positive button either dials the driver through DriverDialCallback or confirms
 * receipt through ConfirmReceiptCallback.
 */
package com.example.shentongcargogold.app.main.home.waybillmanagement

import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.formatDouble2
import com.example.shentongcargogold.base.stampToDate
import com.example.shentongcargogold.base.stampToDateMinutes
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Creates its WaybillManagementViewModel in initVM. mViewModel is shared by initData, which issues
 * fenPayDetail, by ConfirmReceiptCallback, which issues orderBatchRG, and by startObserve, which
 * handles both results.
 */
class WaybillDetailedActivity : BaseActivity<WaybillManagementViewModel>() {
    override fun initVM(): WaybillManagementViewModel {
        return WaybillManagementViewModel()
    }

    override fun initView() {
        setTitle("运单详情")
    }

    override fun initData() {
        val data = intent.getStringExtra("data")
        // The "state" extra is separate from the waybill's own state field. The visibility chain
        // below checks it first, and falls back to waybillManagementData.state only when it is not
        // "0", "1", "2", "3" or "9".
        val state = intent.getStringExtra("state")
        // Gson fills a WaybillManagementData from the JSON text. Reference fields missing from the
        // JSON stay null, and the ?. chains and "-" fallbacks below deal with that.
        val waybillManagementData = Gson().fromJson(data, WaybillManagementData::class.java)
        if (waybillManagementData.payState == "1") {
            // For a split payment, the request goes to the order-detail endpoint with the waybill
            // id appended to the path. The reply reaches the fenPayDetail observer in
            // startObserve, which builds the payment list; other payState values send no request
            // here.
            mViewModel.fenPayDetail("http://company.freight.example/company/order/detail/" + waybillManagementData.id)
        }
        //  0 待抢单  1 待确认提货
//  2 待运输  3 已提货
//  4 待付款 5 支付中   6 已付款  7 支付失败 8 余额不足  9 已关闭
//  11  待提交审核 12 运单审核中 13 审核失败  其他 状态
        var statestr = ""
        // Maps the waybill state code to the status label. A code with no branch, such as "10" or
        // null, leaves statestr empty, so tv_status shows a blank label.
        when {
            waybillManagementData?.state == "0" -> {
                statestr = "待承接"
            }
            waybillManagementData?.state == "1" -> {
                statestr = "待提货"
            }
            waybillManagementData?.state == "2" -> {
                statestr = "待运抵"
            }
            waybillManagementData?.state == "3" -> {
                statestr = "待收货"
            }
            waybillManagementData?.state == "4" -> {
                statestr = "待支付"
            }
            waybillManagementData?.state == "5" -> {
                statestr = "支付中"
            }
            waybillManagementData?.state == "6" -> {
                statestr = "已完成"
            }
            waybillManagementData?.state == "7" -> {
                statestr = "支付失败"
                findViewById<TextView>(R.id.tv_failure).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_reasons_failure).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.view).setVisibility(View.VISIBLE)
                // Codes 7 and 13 reveal the failure rows, and nothing in this method hides them
                // again. remark + "" turns a null remark into the text "null" rather than
                // throwing.
                findViewById<TextView>(R.id.tv_reasons_failure).setText(waybillManagementData?.remark+"")
            }

            waybillManagementData?.state == "8" -> {
                statestr = "余额不足"
            }
            waybillManagementData?.state == "9" -> {
                statestr = "已关闭"
            }
            waybillManagementData?.state == "11" -> {
                statestr = "待提交审核"
            }
            waybillManagementData?.state == "12" -> {
                statestr = "运单审核中"
            }
            waybillManagementData?.state == "13" -> {
                statestr = "审核失败"
                findViewById<TextView>(R.id.tv_failure).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_reasons_failure).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.view).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_reasons_failure).setText(waybillManagementData?.remark+"")
            }
        }
        findViewById<TextView>(R.id.tv_status).setText(statestr)

        if (waybillManagementData?.payState == "1") {
            // Uses the same payState "1" test that triggered the fenPayDetail request, so this
            // label appears exactly when a payment list may be loaded.
            findViewById<TextView>(R.id.tv_fen_state).setVisibility(View.VISIBLE)
        }
        //待抢单
        if (state == "0") {
            //待抢单
            findViewById<TextView>(R.id.tv_time).setVisibility(View.VISIBLE)
            // State extra "0": shows the creation-expiry rows, and hides the driver, plate, phone
            // and payee rows, the dividers view3 to view5 and the action button.
            findViewById<TextView>(R.id.tv_failure_time).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_take_delivery_goods).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_take_delivery_goods_time).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_driver).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_carriage_driver).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_plate_number).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_driver_plate_number).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_phone).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_driver_phone).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_payees).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_payee).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_payee_phones).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_payee_phone).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_payee_IDCards).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_payee_IDCard).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            findViewById<View>(R.id.view3).setVisibility(View.GONE)
            findViewById<View>(R.id.view4).setVisibility(View.GONE)
            findViewById<View>(R.id.view5).setVisibility(View.GONE)
        } else if (state == "1") {
            //待提货
            findViewById<TextView>(R.id.tv_take_delivery_goods).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_take_delivery_goods_time).setVisibility(View.GONE)
            // Whatever this chain sets on tv_unverified is overwritten by the driveState block
            // near the end of initData. That block sets its visibility in every case, so changing
            // it here alone has no effect on the badge.
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.view3).setVisibility(View.GONE)
            // Pickup tab: the pickup-time rows and divider view3 are hidden, and the action button
            // is restyled as a contact-driver button.
            findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button3)
            findViewById<TextView>(R.id.tv_button).setText("联系司机")
            // The contact listeners differ only in dialog wording. Each one offers to dial the
            // driver's mobile.
            findViewById<TextView>(R.id.tv_button).setOnClickListener(PickupOverdueClickListener(this,waybillManagementData))
        } else if (state == "2") {
            //待运抵
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button3)
            findViewById<TextView>(R.id.tv_button).setText("联系司机")
            // The arrival-overdue dialog is used only when the state extra is "2". The same
            // waybill state reached through the fallback branch gets ContactDriverClickListener
            // instead.
            findViewById<TextView>(R.id.tv_button).setOnClickListener(ArrivalOverdueClickListener(this,waybillManagementData))
        }else if (state == "3") {
            //待收单
            findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
            // Receipt tab: the delivery-time rows become visible. The button gets a confirm
            // listener only when driveState is "3". Otherwise it only gets the button4 background,
            // and this method attaches no listener to it.
            findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
            if (waybillManagementData?.driveState == "3") {
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_blue_main)
                findViewById<TextView>(R.id.tv_button).setOnClickListener(ConfirmReceiptClickListener(this,waybillManagementData))
            }else {
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button4)
            }
        }  else if (state == "9") {
            //关闭
            findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
            // Closed tab: shows the delivery time and removes the action button from the layout.
            findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
        }else {
            //待抢单
            if (waybillManagementData?.state == "0") {
                // Fallback for any other state extra, including null when the extra is absent.
                // Here the layout is chosen from waybillManagementData.state instead, with the
                // same view changes as the tab branches above.
                findViewById<TextView>(R.id.tv_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_failure_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_goods).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_take_delivery_goods_time).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_driver).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_carriage_driver).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_plate_number).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_driver_plate_number).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_phone).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_driver_phone).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_payees).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_payee).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_payee_phones).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_payee_phone).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_payee_IDCards).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_payee_IDCard).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
                findViewById<View>(R.id.view3).setVisibility(View.GONE)
                findViewById<View>(R.id.view4).setVisibility(View.GONE)
                findViewById<View>(R.id.view5).setVisibility(View.GONE)

                //待提货
            } else if (waybillManagementData?.state == "1") {

                findViewById<TextView>(R.id.tv_take_delivery_goods).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_take_delivery_goods_time).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.view3).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button3)
                findViewById<TextView>(R.id.tv_button).setText("联系司机")
                // In this branch, waybill states "1" and "2" both use ContactDriverClickListener,
                // whose dialog wording speaks of the pickup case.
                findViewById<TextView>(R.id.tv_button).setOnClickListener(ContactDriverClickListener(this,waybillManagementData))
                //待运抵
            } else if (waybillManagementData?.state == "2") {
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button3)
                findViewById<TextView>(R.id.tv_button).setText("联系司机")
                findViewById<TextView>(R.id.tv_button).setOnClickListener(ContactDriverClickListener(this,waybillManagementData))

               //待收单
            } else if (waybillManagementData?.state == "3") {
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                if (waybillManagementData?.driveState == "3") {
                    findViewById<TextView>(R.id.tv_unverified).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_blue_main)
                    findViewById<TextView>(R.id.tv_button).setOnClickListener(ConfirmTaskDoneClickListener(this,waybillManagementData))
                } else {
                    findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_button).setBackgroundResource(R.drawable.bg_waybill_detailed_button4)
                }
            }  else if (waybillManagementData?.state == "11") {
                //待提交审核
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                // States 11, 12, 13, 7, 4, 8, 5, 6 and 9 all share this read-only layout: the
                // delivery time is shown and the action button is gone, so no dialog can be opened
                // for them.
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "12") {
                //运单审核中
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "13") {
                //审核失败
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "7") {
                //支付失败
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "4") {
                //待支付
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "8") {
                //余额不足
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "5") {
                //支付中
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "6") {
                //已完成
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else if (waybillManagementData?.state == "9") {
                //已关闭
                findViewById<TextView>(R.id.tv_take_delivery_of_goods).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)
            } else {
                // Any unlisted waybill state also removes the button, but leaves the delivery-time
                // rows at their layout defaults.
                findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_button).setVisibility(View.GONE)

            }
        }
        //     // 发货地
        findViewById<TextView>(R.id.tv_order_number).setText(waybillManagementData?.sno.toString())

        // Province, city, area and street are joined without separators. Each null part is written
        // as the text "null" by Kotlin's nullable-string plus, and the destination address below
        // works the same way.
        findViewById<TextView>(R.id.tv_deliver_goods_place_loading).setText(waybillManagementData?.stProvince + "" + waybillManagementData?.stCity + "" + waybillManagementData?.stArea + "" + waybillManagementData?.stAddress + "")

        // toString() on a null stName gives the text "null". The order number above and the ID and
        // phone rows below behave the same way, with no "-" fallback.
        findViewById<TextView>(R.id.tv_deliver_goods_person_name).setText(waybillManagementData?.stName.toString())

        findViewById<TextView>(R.id.tv_deliver_goods_person_IDCard).setText(waybillManagementData?.stNo.toString())

        findViewById<TextView>(R.id.tv_deliver_goods_person_phone).setText(waybillManagementData?.stMobile.toString())
        //     //收货地
        findViewById<TextView>(R.id.tv_take_delivery_goods_place_landing).setText(waybillManagementData?.destProvince + "" + waybillManagementData?.destCity + "" + waybillManagementData?.destArea + "" + waybillManagementData?.destAddress + "")

        findViewById<TextView>(R.id.tv_take_delivery_goods_person_name).setText(waybillManagementData?.destName.toString())

        findViewById<TextView>(R.id.tv_take_delivery_goods_person_IDCard).setText(waybillManagementData?.destNo.toString())

        findViewById<TextView>(R.id.tv_take_delivery_goods_person_phone).setText(waybillManagementData?.destMobile.toString())
        //     //货物信息
        val format = DecimalFormat("0.00")
        // Two-decimal price text, e.g. 1234.5 becomes "1234.50".
        var priceText = format.format(waybillManagementData?.price)
        // unit picks the quantity field and its word: "1" uses stAmount in tons, "2" volume in
        // cubic metres, "3" amount in truckloads, "4" amount in pieces, and anything else a fixed
        // "1车". Example: unit "1", price 500.0, stAmount 20 and name 煤 give "500.00元，20吨，煤".
        if (waybillManagementData?.unit == "1") {
            findViewById<TextView>(R.id.tv_cargo_information).setText(priceText + "元，" + waybillManagementData?.stAmount + "吨" + "，" + waybillManagementData?.name + "")
        } else if (waybillManagementData?.unit == "2") {
            findViewById<TextView>(R.id.tv_cargo_information).setText(priceText + "元，" + waybillManagementData?.volume + "方" + "，" + waybillManagementData?.name + "")
        } else if (waybillManagementData?.unit == "3") {
            findViewById<TextView>(R.id.tv_cargo_information).setText(priceText + "元，" + waybillManagementData?.amount + "车" + "，" + waybillManagementData?.name + "")
        } else if (waybillManagementData?.unit == "4") {
            findViewById<TextView>(R.id.tv_cargo_information).setText(priceText + "元，" + waybillManagementData?.amount + "件" + "，" + waybillManagementData?.name + "")
        } else {
            findViewById<TextView>(R.id.tv_cargo_information).setText(priceText + "元，" + "1车" + "，" + waybillManagementData?.name + "")
        }
        // 功能时间
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            // createTime is first turned into a date string, then parsed back with the same
            // pattern. A parse failure is only logged, and date stays null, shown as "-".
            date = dateFormat.parse(stampToDate(waybillManagementData?.createTime.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // When date is null the calendar starts from now. The check at tv_failure_time still
        // prints "-" in that case, so that fallback value is never displayed.
        val cal = Calendar.getInstance()
        cal.setTime(date ?: Date())
        // 720 hours is 30 days of 24 hours, so the expiry lands 30 days after creation.
        cal.add(Calendar.HOUR, 720)
        var expiryTime = cal.getTime();
        findViewById<TextView>(R.id.tv_failure_time).setText(if (date == null) "-" else dateFormat.format(expiryTime))
        //     //提货时间
        findViewById<TextView>(R.id.tv_take_delivery_goods_time).setText(if (waybillManagementData.stTime == null) "-" else stampToDate(waybillManagementData.stTime.toString()))
        // //收货时间
        findViewById<TextView>(R.id.tv_take_delivery_of_goods_time).setText(if (waybillManagementData.destTime == null) "-" else stampToDate(waybillManagementData.destTime.toString()))
        //     //承运车-司机
        findViewById<TextView>(R.id.tv_carriage_driver).setText(if (waybillManagementData?.driver?.name == null) "-" else waybillManagementData.driver?.name)
        //     //车牌号
        findViewById<TextView>(R.id.tv_driver_plate_number).setText(if (waybillManagementData?.truck?.code == null) "-" else waybillManagementData.truck?.code)
        //     //司机电话
        findViewById<TextView>(R.id.tv_driver_phone).setText(if (waybillManagementData?.driver?.mobile == null) "-" else waybillManagementData.driver?.mobile)
        //     //司机认证状态
        if (waybillManagementData?.driveState == "1") {
            // Runs after the visibility chain, so it decides the final state of tv_unverified.
            // driveState "1" (registered), "2" (verifying) and "4" (failed) are shown. "3"
            // (verified) and any other value hide the badge.
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_unverified).setText("已注册")
        } else if (waybillManagementData?.driveState == "2") {
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_unverified).setText("认证中")
        } else if (waybillManagementData?.driveState == "3") {
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_unverified).setText("已认证")
        } else if (waybillManagementData?.driveState == "4") {
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_unverified).setText("认证失败")
        } else {
            findViewById<TextView>(R.id.tv_unverified).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_unverified).setText("")
        }

        //     //收款人
        findViewById<TextView>(R.id.tv_payee).setText(if (waybillManagementData?.payee?.name == null) "-" else waybillManagementData.payee?.name)
        //     //收款人电话
        findViewById<TextView>(R.id.tv_payee_phone).setText(if (waybillManagementData?.payee?.phone == null) "-" else waybillManagementData.payee?.phone)
        //     //收款人身份证
        findViewById<TextView>(R.id.tv_payee_IDCard).setText(if (waybillManagementData?.payee?.idNo == null) "-" else waybillManagementData.payee?.idNo)


        //      运费金额
        //  运费金额
        var loginData: LoginData? = mShareViewModel.userInfo.value
        // rate is read as a percentage from the logged-in user's company. mShareViewModel.userInfo
        // may have no value yet, which leaves loginData null; no rate adds no tax.
        var rate = loginData?.company?.rate
        // Price is grossed up by the rate so that removing rate percent of the total leaves the
        // price: total = price / (1 - rate/100). Example: price 970 and rate 3 give 970 / 0.97 =
        // 1000.00; with no rate the total equals the price. The divisor reaches zero at a rate of
        // 100, and a null price leaves both freight rows unset.
        if (waybillManagementData?.price != null) {
            val money = waybillManagementData.price / (1 - (rate ?: 0.0) * 0.01)
            var totalFreight = formatDouble2(money)
            // tv_freight_money shows the bare price, and tv_total_freight_money shows the
            // grossed-up total.
            findViewById<TextView>(R.id.tv_freight_money).setText("¥ " + DecimalFormat("0.00").format(waybillManagementData.price))
            findViewById<TextView>(R.id.tv_total_freight_money).setText("¥ " + DecimalFormat("0.00").format(totalFreight))
        }
    }

    /**
     * Registers observers for the two ViewModel results. fenPayDetail only gets data when initData
     * has requested it.
     */
    override fun startObserve() {
        mViewModel.fenPayDetail.observe(this, Observer {
            // fenPayDetail delivers a JSON object whose "wbFlowList" array holds one entry per
            // payment. ListViewAdapter reads "money" and "createTime" from each entry.
            var flowList = it.getAsJsonArray("wbFlowList");
            // With no entries, nothing is sized or bound, and this code gives the ListView no
            // adapter.
            if (flowList.size() != 0) {
                // The list height is 28dp per entry, converted to pixels for the display. For
                // example, 3 entries at density 2.0 give 84dp, which is 168px. The value is
                // written into the ListView's existing layout params.
                val layoutParams: ViewGroup.LayoutParams =
                    findViewById<ListView>(R.id.listView).layoutParams
//                根据数据长度改变

                var height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (28 * flowList.size()).toFloat(),
                    getResources().displayMetrics
                ).toInt()
                layoutParams.height = height
                Log.e("Ybb", flowList.get(0).toString())
                findViewById<ListView>(R.id.listView).setAdapter(ListViewAdapter(flowList, this))
            }
        })
        // Fires after orderBatchRG succeeds. Broadcasting "actionName" lets any receiver registered for
        // that action react before this screen closes. The action string must match the receiver's
        // filter.
        mViewModel.orderBatchRG.observe(this, Observer {
            toast("收货成功")
// 发送通知
            val intent = Intent()
            intent.action = "actionName"
            sendBroadcast(intent)
            finish()
        })
        // The request state of orderBatchRG is observed through getObserver, separately from the
        // success value handled above.
        mViewModel.orderBatchRG.state.observe(this, getObserver(mViewModel.orderBatchRG))
    }

    //联系司机
    class PickupOverdueClickListener(private val activity: WaybillDetailedActivity, private val data: WaybillManagementData?) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The negative button has no callback attached; only the positive button leads to
            // dialing.
            MaterialDialog.Builder(activity)
                .content("提货超时先联系司机，若仍然无法联系，合伙人点击工作台-待抢运单可进行改派")
                .positiveText("联系司机")
                .onPositive(DriverDialCallback(activity, data))
                .negativeText("取消")
                .show()
        }

    }
    class ArrivalOverdueClickListener(private val activity: WaybillDetailedActivity, private val data: WaybillManagementData?) : View.OnClickListener {
        override fun onClick(view: View?) {
            MaterialDialog.Builder(activity)
                .content("运抵超时先联系司机进行提醒，若司机无法提供车辆，合伙人可在工作台-待运抵运单，点击企业改派重新配置司机")
                .positiveText("联系司机")
                .onPositive(DriverDialCallback(activity, data))
                .negativeText("取消")
                .show()
        }

    }
    /**
     * Attached only for state extra "3" when driveState is "3".
     */
    class ConfirmReceiptClickListener(private val activity: WaybillDetailedActivity, private val data: WaybillManagementData?) : View.OnClickListener {
        override fun onClick(view: View?) {
            // ConfirmReceiptCallback calls orderBatchRG with the waybill id.
            MaterialDialog.Builder(activity)
                .content("张老板，货物已到货，是否确认收货？")
                .positiveText("确认")
                .onPositive(ConfirmReceiptCallback(activity, data))
                .negativeText("取消")
                .show()
        }

    }
    /**
     * Attached in the fallback branch for waybill states "1" and "2".
     */
    class ContactDriverClickListener(private val activity: WaybillDetailedActivity, private val data: WaybillManagementData?) : View.OnClickListener {
        override fun onClick(view: View?) {
            MaterialDialog.Builder(activity)
                .content("提货超时先联系司机，若仍然无法联系，合伙人点击工作台-离场可进行改派")
                .positiveText("联系司机")
                .onPositive(DriverDialCallback(activity, data))
                .negativeText("取消")
                .show()
        }

    }
    /**
     * Attached in the fallback branch for waybill state "3" when driveState is "3".
     */
    class ConfirmTaskDoneClickListener(private val activity: WaybillDetailedActivity, private val data: WaybillManagementData?) : View.OnClickListener {
        override fun onClick(view: View?) {

            // Same confirm-receipt action as ConfirmReceiptClickListener, with different dialog wording.
            MaterialDialog.Builder(activity)
                .content("是否确认收货？\n" +
                        "点击后代表司机任务已完成")
                .positiveText("确认")
                .onPositive(ConfirmReceiptCallback(activity, data))
                .negativeText("取消")
                .show()
        }

    }
    class ConfirmReceiptCallback internal constructor(
        private val activity: WaybillDetailedActivity,
        private val data: WaybillManagementData?
    ) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            // Nothing is sent when data or its id is null, and a null state is passed as an empty
            // string. Success is handled by the orderBatchRG observer in startObserve.
            data?.id?.let { activity.mViewModel.orderBatchRG(Api.API_ORDER_BATCHRG, it, data?.state ?: "") }
        }
    }
    class ListViewAdapter(val flowList: JsonArray, val mContext: Context) : BaseAdapter() {
        /**
         * Inflates a fresh row on every call instead of reusing convertView. Each row reads its
         * entry from flowList by position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_fen_duan_detail, parent, false)
            val tv_number: TextView = view.findViewById(R.id.tv_number)
            val tv_money: TextView = view.findViewById(R.id.tv_money)
            val tv_time: TextView = view.findViewById(R.id.tv_time)
            // Payment numbers are 1-based: position 0 shows "第1次付款".
            tv_number.setText("第" + (position + 1) + "次付款")
            // get("money").toString() gives the JSON text of the value. A number such as 150.5
            // shows as ¥150.5 with no rounding, and a JSON string value would keep its quotation
            // marks.
            tv_money.setText("¥" + flowList.get(position).asJsonObject.get("money").toString())
            // createTime is passed on as raw JSON text, in the same form stampToDateMinutes receives
            // elsewhere on this screen.
            var time: String = flowList.get(position).asJsonObject.get("createTime").toString()
            tv_time.setText(stampToDateMinutes(time))
            return view
        }

        override fun getItem(position: Int): Any {
            return flowList.get(position)
        }

        /**
         * The item id is just the position; getItem returns the raw JsonElement at that index.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * The row count comes straight from the JsonArray, the same array whose size set the
         * ListView height.
         */
        override fun getCount(): Int {
            return flowList.size()
        }
    }

    /**
     * Empty: every click listener on this screen is attached in initData, where the parsed waybill
     * they take is available.
     */
    override fun initListener() {
    }

    /**
     * Layout that supplies the views looked up by id in initData and startObserve.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_waybill_detailed

    }
}
