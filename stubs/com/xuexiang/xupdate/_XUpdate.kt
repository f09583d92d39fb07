// Stand-in for XUpdate's _XUpdate.startInstallApk: opens the system installer for the apk.
package com.xuexiang.xupdate

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object _XUpdate {
    @JvmStatic
    fun startInstallApk(context: Context, file: File) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
