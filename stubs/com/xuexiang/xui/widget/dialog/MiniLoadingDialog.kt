// Stand-in for XUI's MiniLoadingDialog: a dialog showing a progress spinner.
package com.xuexiang.xui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class MiniLoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
    }
}
