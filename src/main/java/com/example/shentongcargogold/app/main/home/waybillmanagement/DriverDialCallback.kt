/*
 * Runs when the positive button of a driver-contact dialog is pressed: if the waybill has a driver
 * mobile, it opens the system dialer with that number filled in, otherwise it shows a toast.
 */
package com.example.shentongcargogold.app.main.home.waybillmanagement

import android.content.Intent
import android.net.Uri

import com.example.shentongcargogold.app.data.WaybillManagementData
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog

/**
 * Dialog 确定回调
 */
internal class DriverDialCallback(
    private val activity: WaybillDetailedActivity,
    private val data: WaybillManagementData?
) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // Only a null data, driver or mobile takes the toast branch. ACTION_DIAL only fills in the
        // dialer and needs no call permission, so the user still has to press call.
        if (null != data?.driver?.mobile) {
            val intent = Intent()
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel:" + data.driver?.mobile)
            activity.startActivity(intent)
        } else {
            activity.toast("号码不正确")
        }
    }
}
