// Stand-in for XUI's MaterialEditText: an EditText with isEmpty() / isNotEmpty().
package com.xuexiang.xui.widget.edittext.materialedittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MaterialEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    fun isEmpty() = text.isNullOrEmpty()

    fun isNotEmpty() = !isEmpty()
}
