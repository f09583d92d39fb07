// Stand-in for XUpdate's XUpdate entry point.
package com.xuexiang.xupdate

import android.app.Application

class XUpdate private constructor() {
    // 替身无需初始化
    fun init(app: Application) {}

    companion object {
        private val instance = XUpdate()

        @JvmStatic
        fun get() = instance
    }
}
