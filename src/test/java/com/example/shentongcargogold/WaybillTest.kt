/*
 * Tests the waybill list, the waybill and payment detail screens and contract signing under
 * Robolectric; every test signs in first and reads rows through data on /company/order/list. The
 * helpers form one path: waybill fetches a row as JSON and can override its fields, open hands
 * that JSON and a state to a detail activity as intent extras, and stateOf fetches the row again
 * to read the state code an action left. Tests act by clicks, pulls, long presses and dialog
 * confirmation, then check texts, list contents, started intents, toasts and broadcasts.
 */
package com.example.shentongcargogold

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import androidx.lifecycle.ViewModelProvider
import com.example.shentongcargogold.app.data.GlobalInfo
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.app.main.home.paymentmanagement.PaymentDetailedActivity
import com.example.shentongcargogold.app.main.home.paymentmanagement.SignContractActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillDetailedActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Waybill management, the waybill and payment details and signing for receipt. */
class WaybillTest : AppTest() {

    /**
     * Requests page 1 with pageSize 100 and keeps the row whose id matches; first throws
     * NoSuchElementException when no row on that page has it. Each pair is then written as a
     * string property over any field of that name, so "unit" to "3" makes unit the string 3 in the
     * returned object.
     */
    private fun waybill(user: LoginData, id: String, vararg set: Pair<String, String>): JsonObject =
        data("/company/order/list", user, "curPage" to "1", "pageSize" to "100").asJsonObject.getAsJsonArray("content")
            .map { it.asJsonObject }.first { it["id"].asString == id }.apply { set.forEach { addProperty(it.first, it.second) } }

    /**
     * Calls waybill again on every use, so a test reads the state code after an action, e.g. 9
     * after closing w1.
     */
    private fun stateOf(user: LoginData, id: String) = waybill(user, id)["state"].asString

    /**
     * setup() runs the activity through create, start and resume before returning it, with the
     * row's JSON under data and the state under state; the default sends an empty string rather
     * than leaving the extra out.
     */
    private fun <A : Activity> open(cls: Class<A>, w: JsonObject, state: String = ""): A =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("state", state).putExtra("data", w.toString())).setup().get()

    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tabsPageSearchAndOpenTheDetail() {
        signIn()
        val screen = launch<WaybillManagementActivity>()
        val all = screen.tab(0)
        assertEquals(10, all.mData.size)
        // The offset is negative, so the drag runs upward, the load-more direction; tab 0 held one
        // page of 10 rows and must reach 20.
        pull(all.requireView().findViewById(R.id.refreshlayout), all.rows(), -300f)
        waitFor("page 2") { all.mData.size == 20 }

        val toReceive = screen.tab(4)
        assertEquals(listOf("w17", "w18", "w19"), ids(toReceive))
        val search = screen.view<EditText>(R.id.et_searchs)
        // Each of the three terms must narrow tab 4 to w19 alone, and emptying the field, with no
        // further click on search, must bring back all 3 rows.
        listOf("刘师傅", "13911110004", "苏E45678").forEach {
            search.setText(it)
            screen.view<View>(R.id.cl_search).performClick()
            waitFor("search $it") { ids(toReceive) == listOf("w19") }
            search.setText("")
            waitFor("restored") { toReceive.mData.size == 3 }
        }
        assertEquals(20, all.mData.size)

        // Row 1 of tab 4 is w18; its intent must carry state 3 and JSON that parses back equal to
        // the adapter's item.
        clickRow(toReceive.rows(), 1)
        val detail = nextStarted(screen)
        assertEquals(WaybillDetailedActivity::class.java.name, detail.component!!.className)
        assertEquals("3", detail.getStringExtra("state"))
        assertEquals(toReceive.mData[1], Gson().fromJson(detail.getStringExtra("data"), WaybillManagementData::class.java))
    }

    @Test
    fun aLongPressClosesOrConfirmsAndTheBroadcastReloads() {
        val user = signIn()
        val screen = launch<WaybillManagementActivity>()
        val all = screen.tab(0)
        // Row 0 of tab 0 is w1; the long press closes it, the stored state turns to 9 and the tab
        // reloads showing it.
        all.longPress(0)
        waitForToast("运单已关闭")
        assertEquals("9", stateOf(user, "w1"))
        waitFor("reloaded") { all.mData[0].state == "9" }

        val toReceive = screen.tab(4)
        toReceive.longPress(0)
        waitForToast("收货成功")
        assertEquals("4", stateOf(user, "w17"))
        waitFor("reloaded") { ids(toReceive) == listOf("w18", "w19") }

        // Changes w18 through data rather than the screen, so tab 4 can drop it only after the
        // actionName broadcast sent next.
        data("/company/order/batchRG", user, "ids" to "w18")
        app.sendBroadcast(Intent("actionName"))
        waitFor("broadcast reload") { ids(toReceive) == listOf("w19") }
    }

    @Test
    fun theDetailShowsStagedPaymentsAndConfirmsReceipt() {
        val user = signIn()
        // State 3 is what the list passes for tab 4 rows, as the first test checks.
        val detail = open(WaybillDetailedActivity::class.java, waybill(user, "w18"), "3")
        assertEquals("待收货", detail.text(R.id.tv_status))
        assertEquals("¥ 929.00", detail.text(R.id.tv_freight_money))
        assertEquals("¥ 957.73", detail.text(R.id.tv_total_freight_money))
        val payments = detail.view<ListView>(R.id.listView)
        // The payment list fills after start, so this polls until the adapter is set and holds 1
        // entry; the ?. covers the time before it exists.
        waitFor("payments") { payments.adapter?.count == 1 }
        val row = payments.adapter.getView(0, null, payments)
        assertEquals("第1次付款", row.text(R.id.tv_number))
        assertEquals("¥278.7", row.text(R.id.tv_money))

        detail.view<View>(R.id.tv_button).performClick()
        confirm()
        waitFor("closed") { detail.isFinishing }
        assertEquals("收货成功", ShadowToast.getTextOfLatestToast())
        // Besides finishing, the detail must send the actionName broadcast that the list reloads
        // on, as the long press test shows.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "actionName" })
        assertEquals("4", stateOf(user, "w18"))
    }

    @Test
    fun contactDriverOpensTheDialer() {
        val user = signIn()
        // The waybill detail for w13 with state 1 and for w15 with no state, and the payment
        // detail for w16 with no state, must each dial the row's driver mobile.
        listOf(Triple(WaybillDetailedActivity::class.java, "w13", "1"), Triple(WaybillDetailedActivity::class.java, "w15", ""),
            Triple(PaymentDetailedActivity::class.java, "w16", "")).forEach { (cls, id, state) ->
            val w = waybill(user, id)
            val screen = open(cls, w, state)
            assertEquals("联系司机", screen.text(R.id.tv_button))
            screen.view<View>(R.id.tv_button).performClick()
            confirm()
            // Runs pending main-thread work so the dial intent has been started before nextStarted
            // reads it.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val dial = nextStarted(screen)
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:" + w["driver"].asJsonObject["mobile"].asString, dial.data.toString())
        }
    }

    @Test
    fun thePaymentDetailShowsStagedPaymentsAndSignsForReceipt() {
        val user = signIn()
        val paying = open(PaymentDetailedActivity::class.java, waybill(user, "w24"), "4")
        assertEquals("待支付", paying.text(R.id.tv_status))
        assertEquals("3.0%", paying.text(R.id.tv_rate))
        assertEquals("¥ 1805.15", paying.text(R.id.tv_total_freight_money))
        val payments = paying.view<ListView>(R.id.pay_listView)
        waitFor("payments") { payments.adapter?.count == 2 }
        assertEquals("第2次付款", payments.adapter.getView(1, null, payments).text(R.id.tv_number))

        val arrived = open(PaymentDetailedActivity::class.java, waybill(user, "w17"))
        arrived.view<View>(R.id.tv_button).performClick()
        val sign = nextStarted(arrived)
        assertEquals(SignContractActivity::class.java.name, sign.component!!.className)
        assertEquals("w17", sign.getStringExtra("id"))
        // Robolectric records the started intent without running it, so the contract screen is
        // launched from that intent here.
        val contract = launch<SignContractActivity>(sign)
        contract.view<View>(R.id.bt_confirm_receipt).performClick()
        waitFor("signed") { contract.isFinishing }
        assertEquals("收货成功", ShadowToast.getTextOfLatestToast())
        assertEquals("4", stateOf(user, "w17"))
    }

    /**
     * Each entry holds the waybill id, the unit override, a quantity override, the expected status
     * text and the expected cargo line; w1 with unit 1 and stAmount 12 must read 800.00元，12吨，钢材.
     * As arrays of Any, entries need the casts in rows.
     */
    private val cases = listOf(
        arrayOf("w1", "unit" to "1", "stAmount" to "12", "待承接", "800.00元，12吨，钢材"),
        arrayOf("w26", "unit" to "3", "amount" to "2", "支付中", "2025.00元，2车，钢材"),
        arrayOf("w28", "unit" to "2", "volume" to "30", "支付失败", "2299.00元，30方，钢材"),
        arrayOf("w34", "unit" to "4", "amount" to "5", "审核失败", "921.00元，5件，钢材"),
        arrayOf("w33", "unit" to "吨", "amount" to "9", "运单审核中", "2984.00元，1车，钢材"))

    @Suppress("UNCHECKED_CAST")
    private fun rows(user: LoginData) = cases.map {
        // Each row also gets a remark of 原因 followed by its id, which detailTexts expects as the
        // failure reason.
        waybill(user, it[0] as String, it[1] as Pair<String, String>, it[2] as Pair<String, String>, "remark" to "原因" + it[0])
    }

    /**
     * Opens every case row without a state; rows and cases are zipped, so both keep one order. The
     * failure reason and its label must be visible exactly when the state code is 7 or 13.
     */
    private fun detailTexts(cls: Class<out Activity>) {
        val user = signIn()
        rows(user).zip(cases).forEach { (w, case) ->
            val screen = open(cls, w)
            assertEquals(case[3], screen.text(R.id.tv_status))
            assertEquals(case[4], screen.text(R.id.tv_cargo_information))
            val failed = w["state"].asString in listOf("7", "13")
            assertEquals(failed, screen.view<View>(R.id.tv_reasons_failure).visibility == View.VISIBLE)
            assertEquals(failed, screen.view<View>(R.id.tv_failure).visibility == View.VISIBLE)
            if (failed) assertEquals("原因" + case[0], screen.text(R.id.tv_reasons_failure))
        }
    }

    @Test
    fun theWaybillDetailNamesStatesUnitsAndFailures() = detailTexts(WaybillDetailedActivity::class.java)

    @Test
    fun thePaymentDetailNamesStatesUnitsAndFailures() = detailTexts(PaymentDetailedActivity::class.java)

    @Test
    fun aWaybillWithNoCreationTimeShowsForACompanyWithNoRate() {
        val user = signIn()
        // Puts a copy of the user whose company rate is null into the GlobalInfo held by app, so
        // each total must equal the ¥ 800.00 freight of w1.
        ViewModelProvider(app, ViewModelProvider.NewInstanceFactory()).get(GlobalInfo::class.java)
            .userInfo.value = user.copy(company = user.company.copy(rate = null))
        val w = waybill(user, "w1").apply { remove("createTime") }
        for (cls in listOf(WaybillDetailedActivity::class.java, PaymentDetailedActivity::class.java)) {
            val screen = open(cls, w)
            assertEquals("-", screen.text(R.id.tv_failure_time))
            assertEquals("¥ 800.00", screen.text(R.id.tv_total_freight_money))
        }
        val all = launch<WaybillManagementActivity>().tab(0)
        // The row is inserted and bound to a holder by hand, without adapter notifications, so
        // only the bind code for position 0 runs.
        all.mData.add(0, Gson().fromJson(w, WaybillManagementData::class.java))
        val holder = all.mAdapter.createViewHolder(all.rows(), 0) as BaseViewHolder
        all.mAdapter.bindViewHolder(holder, 0)
        assertEquals("-", holder.itemView.text(R.id.tv_waybill_time_end))
        assertEquals("¥ 800.00", holder.itemView.text(R.id.tv_total_money))
    }

    @Test
    fun theListRowsNameStatesAndUnits() {
        val user = signIn()
        val all = launch<WaybillManagementActivity>().tab(0)
        all.mData.clear()
        rows(user).forEach { all.mData.add(Gson().fromJson(it, WaybillManagementData::class.java)) }
        val list = all.rows()
        cases.forEachIndexed { i, case ->
            val holder = all.mAdapter.createViewHolder(list, 0) as BaseViewHolder
            all.mAdapter.bindViewHolder(holder, i)
            assertEquals(case[3], holder.itemView.text(R.id.tv_statue))
            assertEquals(case[4], holder.itemView.text(R.id.tv_goods_weight))
        }
    }
}
