package com.example.shentongcargogold.utils

import android.app.Activity
import android.view.View

object StatusBarUtil {
    /**
     * Colours the status bar; isDark draws its icons dark for a light bar.
     */
    fun setStatusBarMode(activity: Activity, isDark: Boolean, colorRes: Int) {
        val window = activity.window
        window.statusBarColor = activity.resources.getColor(colorRes)
        val decor = window.decorView
        decor.systemUiVisibility = if (isDark) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
