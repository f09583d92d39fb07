/*
 * When the confirm button of the dial prompt is pressed, the driver's mobile number goes from the
 * waybill to the system dialer in an ACTION_DIAL intent. If the waybill has no number, a toast is
 * shown through the activity instead.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import android.content.Intent
import android.net.Uri

import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog

import com.example.shentongcargogold.app.data.WaybillManagementData

/**
 * Dialog confirm action for states 1 and 2: opens the dialer on the driver's mobile number.
 */
internal class DriverDialCallback(
    private val activity: PaymentDetailedActivity,
    private val data: WaybillManagementData?
) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // A null waybill, driver or mobile takes the toast branch. The check is only for null, so
        // an empty number still opens the dialer with a bare "tel:" URI.
        if (data?.driver?.mobile != null) {
            val intent = Intent()
            //设置拨打电话的动作
            intent.action = Intent.ACTION_DIAL
            //设置拨打电话的号码
            intent.data = Uri.parse("tel:" + "${data?.driver?.mobile}")
            //开启系统拨号器
            activity.startActivity(intent)
        } else {
            activity.toast("号码不正确")
        }
    }

}
