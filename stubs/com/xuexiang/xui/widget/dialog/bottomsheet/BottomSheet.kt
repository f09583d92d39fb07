// Stand-in for XUI's BottomSheet with its list builder: a bottom dialog listing the items.
package com.xuexiang.xui.widget.dialog.bottomsheet

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class BottomSheet(context: Context) : Dialog(context) {

    class BottomListSheetBuilder(private val context: Context?) {
        interface OnSheetItemClickListener {
            fun onClick(dialog: BottomSheet, itemView: View, position: Int, tag: String?)
        }

        private val items = mutableListOf<String>()
        private var isCenter = false
        private var listener: OnSheetItemClickListener? = null

        fun addItem(text: String) = apply { items += text }
        fun setIsCenter(isCenter: Boolean) = apply { this.isCenter = isCenter }
        fun setOnSheetItemClickListener(listener: OnSheetItemClickListener) = apply { this.listener = listener }

        fun build(): BottomSheet {
            val ctx = context!!
            val sheet = BottomSheet(ctx)
            val pad = (16 * ctx.resources.displayMetrics.density).toInt()
            val list = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
            items.forEachIndexed { i, text ->
                list.addView(TextView(ctx).apply {
                    this.text = text
                    gravity = if (isCenter) Gravity.CENTER else Gravity.START or Gravity.CENTER_VERTICAL
                    setPadding(pad, pad, pad, pad)
                    // Passes null as the tag, where XUI's addItem(text) makes the text the item's
                    // tag as well.
                    setOnClickListener { v -> listener?.onClick(sheet, v, i, null) }
                })
            }
            sheet.setContentView(list)
            sheet.window?.apply {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return sheet
        }
    }
}
