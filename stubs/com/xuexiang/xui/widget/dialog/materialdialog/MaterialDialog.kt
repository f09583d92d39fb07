// Stand-in for XUI's MaterialDialog, over android.app.AlertDialog.
package com.xuexiang.xui.widget.dialog.materialdialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ScrollView

class MaterialDialog private constructor(context: Context) : AlertDialog(context) {

    fun interface SingleButtonCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }

    // 按钮先回调，再关闭对话框
    class Builder(private val context: Context) {
        private var content: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        private var neutralText: CharSequence? = null
        private var onPositive: SingleButtonCallback? = null
        private var onNegative: SingleButtonCallback? = null
        private var onNeutral: SingleButtonCallback? = null
        private var customView: View? = null

        fun content(content: CharSequence) = apply { this.content = content }
        fun positiveText(text: CharSequence) = apply { positiveText = text }
        fun negativeText(text: CharSequence) = apply { negativeText = text }
        fun onPositive(callback: SingleButtonCallback) = apply { onPositive = callback }
        fun onNegative(callback: SingleButtonCallback) = apply { onNegative = callback }
        fun neutralText(text: CharSequence) = apply { neutralText = text }
        fun onNeutral(callback: SingleButtonCallback) = apply { onNeutral = callback }
        /**
         * Unlike XUI's MaterialDialog, this stub accepts a custom view together with content and
         * shows both, while XUI's Builder throws IllegalStateException when both are set.
         */
        fun customView(view: View, wrapInScrollView: Boolean) = apply {
            customView = if (wrapInScrollView) ScrollView(context).apply { addView(view) } else view
        }

        fun build() = MaterialDialog(context).also { d ->
            content?.let { d.setMessage(it) }
            customView?.let { d.setView(it) }
            positiveText?.let {
                d.setButton(DialogInterface.BUTTON_POSITIVE, it) { _, _ -> onPositive?.onClick(d, DialogAction.POSITIVE) }
            }
            negativeText?.let {
                d.setButton(DialogInterface.BUTTON_NEGATIVE, it) { _, _ -> onNegative?.onClick(d, DialogAction.NEGATIVE) }
            }
            neutralText?.let {
                d.setButton(DialogInterface.BUTTON_NEUTRAL, it) { _, _ -> onNeutral?.onClick(d, DialogAction.NEUTRAL) }
            }
        }

        fun show() = build().also { it.show() }
    }
}
