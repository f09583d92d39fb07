/*
 * Robolectric tests for editing a waybill and for the web pages opened from the main screen. The
 * first test takes a state 13 waybill from the backend, passes it as JSON in the data extra, and
 * edits it by typing and by picking rows in bottom-sheet dialogs. It then compares the stored
 * detail field by field. The second test opens web pages from the main tabs and drives the
 * JavaScript bridge the web view registers as android. It follows a pick round trip through the
 * contact list and back into the page.
 */
package com.example.shentongcargogold

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.main.MainActivity
import com.example.shentongcargogold.app.main.WebviewActivity
import com.example.shentongcargogold.app.main.home.information.DeliverAndReceivingListActivity
import com.example.shentongcargogold.app.main.home.paymentmanagement.WaybillModifyActivity
import com.example.shentongcargogold.common.AndroidInterface
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Modifying a waybill, and the web pages with their bridge. */
class PagesTest : AppTest() {

    @Test
    fun aWaybillIsModifiedWithAPickedStartAddress() {
        val user = signIn()
        // The screen takes the waybill as a JSON string extra, so the first state 13 waybill is
        // serialised with toString.
        val bill = data("/company/order/list", user, "state" to "13").asJsonObject.getAsJsonArray("content")[0]
        val screen = launch<WaybillModifyActivity>(Intent().putExtra("data", bill.toString()))
        assertEquals(bill.asJsonObject.get("sno").asString, screen.view<TextView>(R.id.tv_order_number).text)
        screen.view<EditText>(R.id.et_price).setText("")
        screen.view<TextView>(R.id.bt_sure).performClick()
        // An empty price is refused before anything is sent.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())

        screen.view<EditText>(R.id.et_price).setText("1234.50")
        screen.view<EditText>(R.id.et_st_amount).setText("20.00")
        screen.view<EditText>(R.id.et_end_address).setText("人民路300号")
        // The start address sheet lists the history and usual addresses that load in the
        // background, so it is opened only after both lists arrive.
        waitFor("addresses") { screen.history.isNotEmpty() && screen.usual.isNotEmpty() }
        screen.view<TextView>(R.id.tv_start_choose).performClick()
        // Picking the first entry fills the start area and the street together.
        pickInSheet(0)
        screen.view<TextView>(R.id.tv_end_area).performClick()
        // The end area sheet has three levels; picking the second row for province, city and
        // district gives the area string checked next.
        listOf(1, 1, 1).forEach { pickInSheet(it) }
        assertEquals("江苏省 苏州市 吴中区", screen.view<TextView>(R.id.tv_end_area).text.toString())
        assertEquals("浙江省 杭州市 上城区", screen.view<TextView>(R.id.tv_start_area).text.toString())
        assertEquals("建设路1号", screen.view<EditText>(R.id.et_start_address).text.toString())

        screen.view<TextView>(R.id.bt_sure).performClick()
        waitFor("finish") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val saved = data("/company/order/detail/" + bill.asJsonObject.get("id").asString, user).asJsonObject
        // Each pair is a stored field and its expected string; the field name doubles as the
        // assertion message, so a failure names the field.
        listOf("price" to "1234.5", "stAmount" to "20.00", "weight" to "20.00", "stAddress" to "建设路1号", "stcsc" to "330102",
            "destAddress" to "人民路300号", "destArea" to "吴中区", "destcsc" to "320506", "startLon" to "120.155070")
            .forEach { assertEquals(it.first, it.second, saved.get(it.first).asString) }
    }

    /**
     * Taps a row of the latest dialog by index, taking the first child of its content view as the
     * row container.
     */
    private fun pickInSheet(position: Int) =
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
            .getChildAt(position).performClick()

    @Test
    fun webPagesOpenAndTheBridgeAnswers() {
        val user = signIn()
        val main = launch<MainActivity>()
        val tabs = main.view<CommonTabLayout>(R.id.table_layout)
        tabs.currentTab = 2
        // Idling lets the newly selected tab's views attach before they are clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.view<TextView>(R.id.tv_about).performClick()
        // The about view starts an activity whose url extra is the about page address.
        assertEquals(Api.API_WEB_ABOUTUS, nextStarted(main).getStringExtra("url"))
        tabs.currentTab = 1
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.view<TextView>(R.id.tv_ordinary).performClick()
        val open = nextStarted(main)
        assertEquals(WebviewActivity::class.java.name, open.component!!.className)

        val web = launch<WebviewActivity>(open)
        // The shadow web view exposes the last loaded URL, the last evaluated script and the
        // registered JavaScript interfaces.
        val page = shadowOf(web.mAgentWeb.webView)
        assertEquals(Api.API_WEB_ORDINARY, page.lastLoadedUrl)
        val bridge = page.getJavascriptInterface("android") as AndroidInterface<*>
        // The bridge hands the page the signed-in user's token.
        assertEquals(user.token, bridge.getToken())

        // Argument "0" starts the contact list for result with request code 100.
        bridge.callAndroid("0")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val pick = shadowOf(web).nextStartedActivityForResult
        assertEquals(100, pick.requestCode)
        assertEquals(DeliverAndReceivingListActivity::class.java.name, pick.intent.component!!.className)
        val list = launch<DeliverAndReceivingListActivity>(pick.intent)
        waitFor("rows") { list.mData.isNotEmpty() }
        clickRow(list.view(R.id.recyclerView), 0)
        // Robolectric does not route the result back on its own, so the list's result code and
        // intent are fed to the web screen by hand.
        shadowOf(web).receiveResult(pick.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        // The picked contact reaches the page as a backToSendPage call carrying the "0" code, the
        // name, the phone and the ID number, in that order.
        assertEquals("backToSendPage('0','张伟','13700000001','330106199001010001')", page.lastEvaluatedJavascript)

        // backToApp finishes the web screen once the main looper has run.
        bridge.backToApp()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(web.isFinishing)
    }
}
