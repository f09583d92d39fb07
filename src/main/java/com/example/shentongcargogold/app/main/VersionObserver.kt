/*
 * Shows an update dialog when the reply's versionCode is above this build's VERSION_CODE. The
 * positive button starts MainViewModel.download with the reply's url.
 */
package com.example.shentongcargogold.app.main

import androidx.lifecycle.Observer
import com.example.shentongcargogold.BuildConfig
import com.google.gson.JsonObject
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog

/**
 * Offers the update when the server's version is newer than this build, and downloads it on yes.
 */
class VersionObserver(private val activity: MainActivity) : Observer<JsonObject> {
    override fun onChanged(data: JsonObject?) {
        // A null reply shows nothing. So does an equal or lower code, e.g. server 5 against build
        // 5.
        if (data == null || data.get("versionCode").asInt <= BuildConfig.VERSION_CODE) return
        activity.mUpdateDialog = MaterialDialog.Builder(activity)
            .content("发现新版本 ${data.get("versionName").asString}\n${data.get("content")?.asString ?: ""}")
            .positiveText("立即更新")
            .negativeText("以后再说")
            .onPositive { _, _ -> activity.mViewModel.download(data.get("url").asString) }
            .build()
        // The dialog is kept on the activity as mUpdateDialog before it is shown.
        activity.mUpdateDialog.show()
    }
}
