// Stand-in for XUI's WidgetUtils.
package com.xuexiang.xui.utils

import android.content.Context
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog

object WidgetUtils {
    @JvmStatic
    fun getMiniLoadingDialog(context: Context) = MiniLoadingDialog(context)
}
