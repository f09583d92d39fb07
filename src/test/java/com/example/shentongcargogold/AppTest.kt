package com.example.shentongcargogold

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import com.example.shentongcargogold.app.data.GlobalInfo
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.app.main.UserParamAssembly
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementActivity
import com.example.shentongcargogold.app.main.mine.accountmanage.WaybillManagementFragment
import com.example.shentongcargogold.base.MyApp
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import freightbackend.FreightBackend
import net.grandcentrix.tray.AppPreferences
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import rxhttp.wrapper.param.RxHttp
import java.time.Duration

/**
 * Each test gets a fresh backend stand-in on a free port, and the app's requests go to it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: FreightBackend
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    @Before
    fun startBackend() {
        backend = FreightBackend.start(0)
        System.setProperty("freight.backend", "http://127.0.0.1:${backend.port()}")
        RxHttp.setOnParamAssembly(null)
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Runs the main looper, with its clock, until the condition holds. */
    fun waitFor(what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Posts a form straight to the backend, as the signed-in user when a token is given. */
    fun post(path: String, token: String? = null, vararg fields: Pair<String, String>): JsonObject {
        val body = FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${backend.port()}$path").post(body)
        if (token != null) request.header("token", token)
        OkHttpClient().newCall(request.build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject
        }
    }

    /** Signs in as MainActivity leaves things: the user saved, shared and sent with every request. */
    fun signIn(): LoginData {
        val data = post("/company/login/loginPwd/", null, "phone" to "13800000000", "password" to "123456")
        val user = Gson().fromJson(data.get("data"), LoginData::class.java)
        AppPreferences(app).put("userInfo", Gson().toJson(user))
        ViewModelProvider(app, ViewModelProvider.NewInstanceFactory()).get(GlobalInfo::class.java).userInfo.value = user
        RxHttp.setOnParamAssembly(UserParamAssembly(user))
        return user
    }

    fun data(path: String, user: LoginData, vararg fields: Pair<String, String>) =
        post(path, user.token, *fields).get("data")

    inline fun <reified T : Activity> launch(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get()

    fun nextStarted(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    fun confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    fun <V : View> Activity.view(id: Int): V = findViewById(id)

    fun WaybillManagementActivity.tab(i: Int): WaybillManagementFragment {
        view<SlidingTabLayout>(R.id.table_layout).currentTab = i
        return (mFragments[i] as WaybillManagementFragment).also { f -> waitFor("tab $i") { f.mData.isNotEmpty() } }
    }

    fun WaybillManagementFragment.rows() = requireView().findViewById<RecyclerView>(R.id.rv_account_detailed)

    /** Long-presses a row and presses a button of the dialog it opens. */
    fun WaybillManagementFragment.longPress(position: Int, button: Int = DialogInterface.BUTTON_POSITIVE) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rows().findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
        latestDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun ids(f: WaybillManagementFragment) = f.mData.map { it.id }

    /** A finger drag of dy pixels on a refresh layout; a pull up first scrolls the list to its end. */
    fun pull(layout: View, list: RecyclerView, dy: Float) {
        if (dy < 0) list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy).forEach {
            layout.onTouchEvent(MotionEvent.obtain(t, t, it.first, 100f, 300f + it.second, 0))
        }
    }

    /** True while a refresh layout shows its header or footer, that is while it waits for a load. */
    fun spinning(layout: ViewGroup) = (0 until layout.childCount).map { layout.getChildAt(it) }
        .any { (it is RefreshHeader || it is RefreshFooter) && it.visibility == View.VISIBLE }

    /** Taps a row of a list, after laying it out; a swipe row takes the tap on its content. */
    fun clickRow(list: RecyclerView, position: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        (item.findViewById<ViewGroup?>(com.yanzhenjie.recyclerview.x.R.id.swipe_content)?.getChildAt(0) ?: item).performClick()
    }
}
