package com.example.shentongcargogold.base

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

fun Intent.put(key: String, value: Any): Intent = when (value) {
    is String -> putExtra(key, value)
    is Int -> putExtra(key, value)
    is Boolean -> putExtra(key, value)
    is Long -> putExtra(key, value)
    is Double -> putExtra(key, value)
    else -> putExtra(key, value as Serializable)
}

fun Intent.start(context: Context, cls: Class<*>) {
    setClass(context, cls)
    context.startActivity(this)
}

/**
 * Starts from the application context, so the activity opens in a new task.
 */
fun Intent.start(cls: Class<*>) {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    start(MyApp.context, cls)
}

fun TextView.getTextZ(): String = text.toString()

@JvmName("getTextOf")
fun getTextZ(view: TextView): String = view.getTextZ()

/**
 * A millisecond stamp as "yyyy-MM-dd HH:mm:ss".
 */
fun stampToDate(stamp: String): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(stamp.toLong()))

/**
 * A stamp taken as raw JSON text, quoted or not, as "yyyy-MM-dd HH:mm".
 */
fun stampToDateMinutes(stamp: String): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(stamp.trim('"').toLong()))

fun formatDouble2(d: Double): Double = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toDouble()

fun String.checkPhone(): Boolean = matches(Regex("^1[3-9]\\d{9}$"))

/**
 * True when every character is a Chinese one, so a plate such as 沪A12345 is not a name.
 */
fun String.isChineses(): Boolean = matches(Regex("^[\\u4e00-\\u9fa5]+$"))

fun ImageView.loadImage(path: String, placeholder: Int) {
    Glide.with(this).load(if (path.isEmpty()) placeholder else path)
        .apply(MyApp.getGlideOptions(placeholder)).into(this)
}

fun readFileFromAssets(name: String, context: Context): String? =
    context.assets.open(name).bufferedReader().use { it.readText() }
