// Stand-in for AndroidKTX's AndroidKtxConfig.
package com.lxj.androidktx

import android.content.Context

object AndroidKtxConfig {
    lateinit var context: Context

    fun init(context: Context, isDebug: Boolean, logTag: String, defaultLogTag: String) {
        this.context = context.applicationContext
    }
}
