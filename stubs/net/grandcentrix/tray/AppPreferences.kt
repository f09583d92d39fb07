// Stand-in for Tray's AppPreferences, over SharedPreferences.
package net.grandcentrix.tray

import android.content.Context

class AppPreferences(context: Context) {
    /**
     * Values go to a private SharedPreferences file named "tray" here, unlike Tray, which keeps
     * them in its own ContentProvider-backed store shared across processes.
     */
    private val sp = context.getSharedPreferences("tray", Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = sp.getString(key, defaultValue)

    fun put(key: String, value: String): Boolean = sp.edit().putString(key, value).commit()
}
