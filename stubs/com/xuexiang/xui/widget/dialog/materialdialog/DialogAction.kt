// Stand-in for XUI's materialdialog.DialogAction.
package com.xuexiang.xui.widget.dialog.materialdialog

enum class DialogAction { POSITIVE, NEUTRAL, NEGATIVE }
