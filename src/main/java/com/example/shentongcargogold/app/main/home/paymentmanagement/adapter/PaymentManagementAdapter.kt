/*
 * Binds each waybill record to one row of the payment-management list. The constructor's
 * localState selects which action buttons, checkbox and status views the row shows: "11", "4" and
 * "5" each have a branch, and any other value takes a read-only layout that depends on the item's
 * state. After that branch, a shared section fills in the addresses, the rate-adjusted total, the
 * goods summary, the driver and truck, the driver certification badge and the payee. Checkbox
 * toggles go back to the host through checkBoxChangeListener; the adapter never writes
 * item.isChecked itself, so the host must store the new value for it to show again when the row is
 * rebound. The company rate is read from mShareViewModel's user info each time a row is bound.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.GlobalInfo
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.base.formatDouble2
import com.example.shentongcargogold.base.stampToDate
import com.google.android.material.checkbox.MaterialCheckBox
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * localState is fixed for the adapter's lifetime, so every row uses the same layout branch; to
 * switch modes, change it and rebind.
 */
class PaymentManagementAdapter(
    list: MutableList<WaybillManagementData>,
    var mShareViewModel: GlobalInfo,
    var localState: String,
    var listener: checkBoxChangeListener
) :  BaseQuickAdapter<WaybillManagementData, BaseViewHolder>(R.layout.item_payment_management, list) {
    /**
     * Rows are recycled, so most branches set views both visible and gone. A view left untouched
     * by a branch keeps whatever state the previous binding gave it.
     */
    override fun convert(holder: BaseViewHolder, item: WaybillManagementData) {
        // The checkbox is seeded from item.isChecked. The listener reports holder.adapterPosition
        // at click time rather than the position this row was bound at.
        holder.getViewOrNull<MaterialCheckBox>(R.id.m_checkbox)?.apply {
            isChecked = item.isChecked
        }?.setOnCheckedChangeListener { buttonView, isChecked ->
            listener.onCheckedChange(isChecked, holder.adapterPosition)
        }
        // Maps the state code to a status label. Any code not listed here, such as "10", shows
        // empty text.
        holder.setText(R.id.tv_statue,
            when (item.state) {
                "0" -> {
                    "待承接"
                }
                "1" -> {
                    "待提货"
                }
                "2" -> {
                    "待运抵"
                }
                "3" -> {
                    "待收货"
                }
                "4" -> {
                    "待支付"
                }
                "5" -> {
                    "支付中"
                }
                "6" -> {
                    "已完成"
                }
                "7" -> {
                    "支付失败"
                }
                "8" -> {
                    "余额不足"
                }
                "9" -> {
                    "已关闭"
                }
                "11" -> {
                    "待提交审核"
                }
                "12" -> {
                    "运单审核中"
                }
                "13" -> {
                    "审核失败"
                }
                else -> {
                    ""
                }
            }
        )
        // In mode "11", the checkbox and the submit and modify buttons are shown. A payState of
        // "1" shows the tvFen, tv_fenDuan and tv_fenState views, with noPay as the count, and
        // hides the delete button.
        if (localState == "11"){
            if (item.payState =="1"){
                holder.setVisible(R.id.tvFen,true)
                holder.setVisible(R.id.tv_fenDuan,true)
                holder.setText(R.id.tv_fenDuan,item.noPay.toString())
                holder.setVisible(R.id.tv_fenState,true)
                holder.setGone(R.id.bt_close_waybill,true)
            }else{
                holder.setGone(R.id.tvFen,true)
                holder.setGone(R.id.tv_fenDuan,true)
                holder.setGone(R.id.tv_fenState,true)
                holder.setVisible(R.id.bt_close_waybill,true)
            }
            holder.setVisible(R.id.tv_driver_state,true)
            holder.setVisible(R.id.m_checkbox,true)
            holder.setVisible(R.id.bt_confirm_receipt,true)
            holder.setVisible(R.id.bt_look_receipt,true)
            holder.setText(R.id.bt_confirm_receipt,"提交审核")
            holder.setText(R.id.bt_look_receipt,"修改")
            holder.setText(R.id.bt_close_waybill,"删除")
            // State "12" only greys the two buttons through text color and background. They stay
            // visible, and no click handling is changed here.
            if (item.state=="12") {
                holder.setTextColor(R.id.bt_look_receipt,context.getColor(R.color.gray_9e))
                holder.setBackgroundResource(R.id.bt_look_receipt,R.drawable.bg_waybill_management_button4)
                holder.setTextColor(R.id.bt_confirm_receipt,context.getColor(R.color.gray_9e))
                holder.setBackgroundResource(R.id.bt_confirm_receipt,R.drawable.bg_waybill_management_button4)
            }
            else {
                holder.setTextColor(R.id.bt_look_receipt,context.getColor(R.color.green_608921))
                holder.setBackgroundResource(R.id.bt_look_receipt,R.drawable.bg_waybill_management_button2)
                holder.setTextColor(R.id.bt_confirm_receipt,context.getColor(R.color.blue_main))
                holder.setBackgroundResource(R.id.bt_confirm_receipt,R.drawable.bg_waybill_management_button1)
            }
        }else {
            // In mode "4", payState "1" offers "支付" with bt_next_pay and the tvFen group, and
            // hides the checkbox. Any other payState shows the checkbox and an orange "撤销支付".
            if (localState =="4"){
                when(item.payState){
                    "1"->{
                        holder.setText(R.id.bt_confirm_receipt,"支付")
                        holder.setGone(R.id.m_checkbox,true)
                        holder.setVisible(R.id.tvFen,true)
                        holder.setVisible(R.id.tv_fenDuan,true)
                        holder.setText(R.id.tv_fenDuan,item.noPay.toString())
                        holder.setVisible(R.id.tv_fenState,true)
                        holder.setVisible(R.id.bt_next_pay,true)
                        holder.setTextColor(R.id.bt_confirm_receipt,context.getColor(R.color.blue_main))
                        holder.setBackgroundResource(R.id.bt_confirm_receipt,R.drawable.bg_waybill_management_button1)
                    }
                    else ->{
                        holder.setText(R.id.bt_confirm_receipt,"撤销支付")
                        holder.setVisible(R.id.m_checkbox,true)
                        holder.setGone(R.id.tvFen,true)
                        holder.setGone(R.id.tv_fenDuan,true)
                        holder.setGone(R.id.tv_fenState,true)
                        holder.setGone(R.id.bt_next_pay,true)
                        holder.setTextColor(R.id.bt_confirm_receipt,context.getColor(R.color.orange_F79435))
                        holder.setBackgroundResource(R.id.bt_confirm_receipt,R.drawable.bg_waybill_management_button5)
                    }
                }
                // These settings apply to both payState cases: the upload and view receipt buttons
                // are always shown in green in this mode.
                holder.setVisible(R.id.bt_confirm_receipt,true)
                holder.setVisible(R.id.tv_driver_state,true)
                holder.setVisible(R.id.bt_look_receipt,true)
                holder.setVisible(R.id.bt_close_waybill,true)//查看回单
                holder.setTextColor(R.id.bt_look_receipt,context.getColor(R.color.green_6FA254))
                holder.setBackgroundResource(R.id.bt_look_receipt,R.drawable.bg_waybill_management_button6)
                holder.setTextColor(R.id.bt_close_waybill,context.getColor(R.color.green_6FA254))
                holder.setBackgroundResource(R.id.bt_close_waybill,R.drawable.bg_waybill_management_button7)
                holder.setText(R.id.bt_look_receipt,"上传回单")
                holder.setText(R.id.bt_close_waybill,"查看回单")
            }else{
                // In mode "5", only bt_confirm_receipt is shown, labelled "查看回单". The tv_fenState
                // view appears only when payState is "1".
                if (localState == "5"){
                    if (item.payState =="1"){
                        holder.setVisible(R.id.tv_fenState,true)
                    }else{
                        holder.setGone(R.id.tv_fenState,true)
                    }
                    holder.setVisible(R.id.tv_driver_state,true)
                    holder.setGone(R.id.m_checkbox,true)
                    holder.setVisible(R.id.bt_confirm_receipt,true)
                    holder.setGone(R.id.bt_look_receipt,true)
                    holder.setGone(R.id.bt_close_waybill,true)
                    holder.setText(R.id.bt_confirm_receipt,"查看回单")
                    holder.setTextColor(R.id.bt_confirm_receipt,context.getColor(R.color.blue_main))
                    holder.setBackgroundResource(R.id.bt_confirm_receipt,R.drawable.bg_waybill_management_button1)
                }else{
                    // Any other localState gives a row with no action buttons and no checkbox. The
                    // item's state then decides between a timing layout and a consignor/driver
                    // layout.
                    if (item.payState =="1"){
                        holder.setVisible(R.id.tv_fenState,true)
                    }else{
                        holder.setGone(R.id.tv_fenState,true)
                    }
                    // State "0" hides the consignor, driver and driver-state views and shows the
                    // creation time together with a computed end time.
                    if (item.state=="0"){
                        holder.setGone(R.id.tv_driver_state,true)
                        holder.setGone(R.id.tv_wagybill_state,true)//隐藏委托人
                        holder.setGone(R.id.tv_wagybill_driver,true)//隐藏司机/车型
                        holder.setVisible(R.id.tv_waybill_time,true)//运单时间
                        holder.setVisible(R.id.tv_waybill_time_end,true)
                        var format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        var date: Date?= null
                        try {
                            // createTime is turned into text by stampToDate and parsed back into a
                            // Date with the same pattern. If any step throws, date stays null.
                            date= format.parse(stampToDate(item.createTime.toString()))
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                        val calendar: Calendar = Calendar.getInstance()
                        // date stays null when parsing fails; the end time is then shown as "-".
                        calendar.time = date ?: Date()
                        // Calendar.HOUR with 12*60 adds 720 hours, which is 30 days, so a waybill
                        // created at 08:00 shows an end time of 08:00 thirty days later.
                        calendar.add(Calendar.HOUR,12*60) //加720个小时
                        holder.setText(R.id.tv_waybill_time_end,if (date == null) "-" else format.format(calendar.getTime()))
                        holder.setGone(R.id.m_checkbox,true)
                        holder.setGone(R.id.bt_confirm_receipt,true)
                        holder.setGone(R.id.bt_look_receipt,true)
                        holder.setGone(R.id.bt_close_waybill,true)
                    }else{
                        holder.setGone(R.id.tv_waybill_time,true)//运单时间
                        holder.setGone(R.id.tv_waybill_time_end,true)
                        holder.setVisible(R.id.tv_wagybill_state,true)//显示委托人
                        holder.setVisible(R.id.tv_wagybill_driver,true)//显示司机/车型
                        holder.setVisible(R.id.tv_driver_state,true)
                        holder.setGone(R.id.m_checkbox,true)
                        holder.setGone(R.id.bt_confirm_receipt,true)
                        holder.setGone(R.id.bt_look_receipt,true)
                        holder.setGone(R.id.bt_close_waybill,true)
                    }
                }

            }

        }
        holder.setText(R.id.tv_waybill_number,"" +item.sno)
        // When the city and area strings are equal, the area is dropped so the same name is not
        // printed twice. For example, province P, city C and area C gives "P C".
        if (item.stCity == item.stArea){
            holder.setText(R.id.tv_start_address,item.stProvince+" " +item.stCity)
        }else{
            holder.setText(R.id.tv_start_address,item.stProvince+" " +item.stCity +" "+item.stArea)
        }
        if (item.destCity == item.destArea){
            holder.setText(R.id.tv_end_address,item.destProvince+" " +item.destCity)
        }else{
            holder.setText(R.id.tv_end_address,item.destProvince+" " +item.destCity +" "+item.destArea)
        }
        holder.setText(R.id.tv_total_money,"¥"+item.price)//运费
        val rate = mShareViewModel.userInfo.value?.company?.rate
        // Gross price is price / (1 - rate%). For example, price 94 with rate 6 gives 94 / 0.94 =
        // 100.00. No user info or company rate adds no tax. A rate of 100 divides by zero and
        // yields Infinity.
        var ptPrice =  item.price /  (1 -((rate ?: 0.0) * 0.01 ))
        ptPrice = formatDouble2(ptPrice)
        // The "0.00" pattern always prints two decimals. For example, 100.0 becomes "100.00" and 5
        // becomes "5.00".
        var decimalFormat=DecimalFormat("0.00")
        holder.setText(R.id.tv_total_money,"¥ "+decimalFormat.format(ptPrice))//运费

        //格式化到小数点后两位
        val freight: String = decimalFormat.format(item.price)//格式化到小数点后两位
        // 1，包吨箱； 2，包方箱； 3，包车；4 包件
        if(item.unit == "1"){
            holder.setText(R.id.tv_goods_weight,freight+"元，"+item.stAmount+"吨，"+item.name)//重量及货名
        }else if(item.unit == "2") {
            holder.setText(R.id.tv_goods_weight,freight+"元，"+item.volume+"方，"+item.name)//重量及货名
        }else if(item.unit == "3") {
            holder.setText(R.id.tv_goods_weight,freight+"元，"+item.amount+"车，"+item.name)//重量及货名
        }else if(item.unit == "4") {
            holder.setText(R.id.tv_goods_weight,freight+"元，"+item.amount+"件，"+item.name)//重量及货名
        }else{
            // Any unit code other than 1 to 4 shows a fixed "1车", whatever amount the item holds.
            holder.setText(R.id.tv_goods_weight,freight+"元，"+1+"车，"+item.name)//重量及货名
        }


        // Both the driver name and the truck code must be non-null for the pair to show. Otherwise
        // "- / -" appears and the driver-state badge is hidden, although the driveState block
        // below can show it again.
        if(item.driver?.name != null){
            if(item.truck?.code != null){
                holder.setText(R.id.tv_wagybill_driver,item.driver?.name+" / "+item.truck?.code)//司机车牌
            }else{
                holder.setText(R.id.tv_wagybill_driver,"- / -")//司机车牌
                holder.setGone(R.id.tv_driver_state,true)
            }
        }else{
            holder.setText(R.id.tv_wagybill_driver,"- / -")//司机车牌
            holder.setGone(R.id.tv_driver_state,true)
        }


        // Codes "1", "2" and "4" show the badge with their label. Code "3" sets "已认证" but hides
        // the badge, and any other code hides it too.
        if (item.driveState =="1"){
            holder.setVisible(R.id.tv_driver_state,true)
            holder.setText(R.id.tv_driver_state,"已注册")
        }else if ( item.driveState =="2"){
            holder.setVisible(R.id.tv_driver_state,true)
            holder.setText(R.id.tv_driver_state,"认证中")
        }else if (item.driveState =="3"){
            holder.setGone(R.id.tv_driver_state,true)
            holder.setText(R.id.tv_driver_state,"已认证")
        }else if (item.driveState =="4"){
            holder.setVisible(R.id.tv_driver_state,true)
            holder.setText(R.id.tv_driver_state,"认证失败")
        }else{
            holder.setGone(R.id.tv_driver_state,true)
        }
        // A payee with no name, or no payee at all, shows "-".
        if ( item.payee?.name !=null){
            holder.setText(R.id.tv_waybill_payee,item.payee?.name)//收款人
        }else{
            holder.setText(R.id.tv_waybill_payee,"-")//收款人
        }
    }
  /**
   * The host receives the new checked value and the row's adapter position. RecyclerView returns
   * -1 (NO_POSITION) for that position while updates are pending, so check it before indexing the
   * list.
   */
  interface checkBoxChangeListener{
      fun onCheckedChange(value: Boolean,position:Int)
  }
}
