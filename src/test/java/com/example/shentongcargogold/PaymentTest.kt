/*
 * Robolectric tests for payment management: the review, pay and later tabs, searching, deleting,
 * modifying and submitting waybills, batch selection, paying on the payment screen, and staged
 * payment on the list payment screen. Helpers open the activity on a tab and reach the
 * PaymentManagementFragment behind a tab or pay sub-tab. Others tap a button inside a given row
 * and read a waybill's stored state from the backend. The user field is set by open or at the top
 * of the tests that skip it, and must be set before waybill or state runs, since both pass it to
 * data. Each test checks the rows a fragment shows as well as the stored waybill.
 */
package com.example.shentongcargogold

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.app.main.home.message.MessageActivity
import com.example.shentongcargogold.app.main.home.message.MessageFragment
import com.example.shentongcargogold.app.main.home.paymentmanagement.PayModelFragment
import com.example.shentongcargogold.app.main.home.paymentmanagement.PaymentManagementActivity
import com.example.shentongcargogold.app.main.home.paymentmanagement.PaymentManagementFragment
import com.example.shentongcargogold.app.main.home.paymentmanagement.WaybillModifyActivity
import com.example.shentongcargogold.app.main.home.paymentmanagement.WaybillModifyPaymentActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementActivity
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillModifyListPaymentActivity
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.luck.picture.lib.PictureExternalPreviewActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Payment management, paying checked waybills and staged payment. */
class PaymentTest : AppTest() {
    /**
     * lateinit, so any waybill lookup made before a test sets it throws.
     */
    private lateinit var user: LoginData

    /**
     * Signs in and keeps the user, then launches the screen and switches its tab strip to the
     * given index.
     */
    private fun open(tab: Int): PaymentManagementActivity {
        user = signIn()
        return launch<PaymentManagementActivity>().also { it.view<SlidingTabLayout>(R.id.table_layout).currentTab = tab }
    }

    private fun PaymentManagementActivity.page(i: Int) = mFragments[i] as PaymentManagementFragment

    /**
     * Tab 1 holds a fragment with three sub-tabs; the click on the sub-tab label selects it, and
     * the same index picks the child fragment. For example, index 2 clicks tv_pay_fen and returns
     * the third child.
     */
    private fun PaymentManagementActivity.payPage(i: Int): PaymentManagementFragment {
        val model = mFragments[1] as PayModelFragment
        model.requireView().findViewById<View>(listOf(R.id.tv_pay_issue, R.id.tv_pay_in, R.id.tv_pay_fen)[i]).performClick()
        return model.mFragments[i] as PaymentManagementFragment
    }

    /**
     * Waits until the row ids equal the given ids in the same order, so it checks filtering and
     * ordering together.
     */
    private fun PaymentManagementFragment.shows(vararg ids: String) =
        waitFor("rows ${ids.toList()}") { mData.map { it.id } == ids.toList() }

    private fun <V : View> PaymentManagementFragment.find(id: Int): V = requireView().findViewById(id)

    /**
     * The row is scrolled into view and given a short idle to lay out; without it the view holder
     * lookup can return null.
     */
    private fun PaymentManagementFragment.tap(row: Int, button: Int) {
        val list = find<RecyclerView>(R.id.rv_account_detailed)
        list.scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(button).performClick()
    }

    /**
     * Empty text only clears the field and search is not clicked; the tests expect the full list
     * back from clearing alone.
     */
    private fun PaymentManagementActivity.search(text: String) {
        view<EditText>(R.id.et_searchs).setText(text)
        if (text.isNotEmpty()) view<View>(R.id.cl_search).performClick()
    }

    /**
     * Reads the stored waybill detail from the backend as the signed-in user.
     */
    private fun waybill(id: String) = data("/company/order/detail/$id", user).asJsonObject

    private fun state(id: String) = waybill(id).get("state").asString

    @Test
    fun theTabsListTheirRowsAndSearchClassifiesTheText() {
        val a = open(0)
        val review = a.page(0)
        review.shows("w30", "w31", "w32")
        // The one search box matches a person's name, a phone number and another code, each
        // narrowing the list to one row.
        a.search("王师傅")
        review.shows("w31")
        a.search("")
        review.shows("w30", "w31", "w32")
        a.search("13911110005")
        review.shows("w30")
        a.search("")
        review.shows("w30", "w31", "w32")
        a.search("B23456")
        review.shows("w32")

        a.view<SlidingTabLayout>(R.id.table_layout).currentTab = 1
        // Each pay sub-tab lists its own two waybills.
        a.payPage(0).shows("w20", "w21")
        a.payPage(2).shows("w24", "w25")
        a.payPage(1).shows("w22", "w23")
        // Text searched on the activity filters the pay sub-tab currently shown.
        a.search("陈师傅")
        a.payPage(1).shows("w23")
        a.view<SlidingTabLayout>(R.id.table_layout).currentTab = 2
        a.page(2).shows("w26")
        a.view<SlidingTabLayout>(R.id.table_layout).currentTab = 3
        a.page(3).shows("w27")

        // a failed load stops the spinner too
        backend.stop()
        val layout = a.page(3).find<ViewGroup>(R.id.refreshlayout)
        // With the backend stopped, a refresh pull must start the spinner, and the spinner must
        // stop once the request fails.
        pull(layout, a.page(3).find(R.id.rv_account_detailed), 300f)
        assertTrue(spinning(layout))
        waitFor("spinner stopped") { !spinning(layout) }
    }

    @Test
    fun pagedScreensKeepTheirPagesWhenRecreated() {
        user = signIn()
        // A controller is used so recreate can rebuild the activity as on a configuration change.
        val payments = Robolectric.buildActivity(PaymentManagementActivity::class.java, Intent(app, PaymentManagementActivity::class.java)).setup()
        payments.get().view<SlidingTabLayout>(R.id.table_layout).currentTab = 1
        payments.get().payPage(1).shows("w22", "w23")
        // The rebuilt activity must still reach its sub-tab fragment and filter it by search.
        val a = payments.recreate().get()
        a.search("陈师傅")
        a.payPage(1).shows("w23")

        // Rebuilt before any check, so the message tabs must restore their fragments and still
        // load type 2 into the second one.
        val messages = Robolectric.buildActivity(MessageActivity::class.java, Intent(app, MessageActivity::class.java)).setup().recreate().get()
        val settlement = messages.mFragments[1] as MessageFragment
        waitFor("settlement messages") { settlement.mData.size == 10 && settlement.mData.all { it.type == "2" } }

        val waybills = Robolectric.buildActivity(WaybillManagementActivity::class.java, Intent(app, WaybillManagementActivity::class.java)).setup()
        waybills.get().tab(3)
        // Tab 3 of the waybill list must keep showing only state 2 rows after recreate.
        assertEquals(listOf("2"), waybills.recreate().get().tab(3).mData.map { it.state }.distinct())
    }

    @Test
    fun aRowIsModifiedDeletedAndSubmittedForReview() {
        val a = open(0)
        val review = a.page(0)
        review.shows("w30", "w31", "w32")
        review.tap(0, R.id.bt_look_receipt)
        val modify = nextStarted(a)
        assertEquals(WaybillModifyActivity::class.java.name, modify.component!!.className)
        // The modify button opens the modify screen with that row serialised as JSON.
        assertEquals("w30", Gson().fromJson(modify.getStringExtra("data"), WaybillManagementData::class.java).id)

        review.tap(0, R.id.bt_close_waybill)
        // Deleting waits on a confirmation dialog before any request.
        confirm()
        waitForToast("删除成功")
        review.shows("w31", "w32")
        // The backend now answers the deleted id with its not-found message.
        assertEquals("运单不存在", post("/company/order/detail/w30", user.token).get("msg").asString)

        // After the delete, row 0 is w31; submitting it moves it to state 12 and out of the list.
        review.tap(0, R.id.bt_confirm_receipt)
        confirm()
        waitForToast("提交审核成功")
        review.shows("w32")
        assertEquals("12", state("w31"))
    }

    @Test
    fun checkedRowsAreSubmittedTogether() {
        val review = open(0).page(0)
        review.shows("w30", "w31", "w32")
        review.find<View>(R.id.tv_batch_confirmation_receipt).performClick()
        // With nothing checked, the batch button only shows a select-first toast.
        waitForToast("请选择运单")
        val all = review.find<CheckBox>(R.id.m_all_checkbox)
        review.tap(0, R.id.m_checkbox)
        review.tap(1, R.id.m_checkbox)
        // The select-all box checks once all three rows are checked and clears when any row is
        // cleared, while the count label tracks the checked rows.
        assertFalse(all.isChecked)
        review.tap(2, R.id.m_checkbox)
        assertTrue(all.isChecked)
        assertEquals("已选3条", review.find<TextView>(R.id.tv_number_articles).text)
        review.tap(2, R.id.m_checkbox)
        assertFalse(all.isChecked)
        assertEquals(listOf(true, true, false), review.mData.map { it.isChecked })
        assertEquals("已选2条", review.find<TextView>(R.id.tv_number_articles).text)

        review.find<View>(R.id.tv_batch_confirmation_receipt).performClick()
        confirm()
        waitForToast("提交审核成功")
        review.shows("w32")
        // Only the two checked rows were submitted; w32 stays in state 11.
        assertEquals(listOf("12", "12", "11"), listOf("w30", "w31", "w32").map { state(it) })
    }

    @Test
    fun theDueTabShowsReceiptsTotalsPaysAndRevokes() {
        val a = open(1)
        val due = a.payPage(0)
        due.shows("w20", "w21")
        due.tap(0, R.id.bt_close_waybill)
        // w20 has no receipt, so the button only shows a toast; w21 has one, and its button opens
        // the picture preview.
        waitForToast("暂无回单")
        Thread.sleep(800) // PictureSelector drops a call within 800 ms of its last one, also from another test
        due.tap(1, R.id.bt_close_waybill)
        assertEquals(PictureExternalPreviewActivity::class.java.name, nextStarted(a).component!!.className)

        // With both rows selected, the payment intent carries the comma-joined ids, the count, the
        // combined st amount, the payees in row order and type 10.
        due.find<CheckBox>(R.id.m_all_checkbox).performClick()
        assertEquals("¥ 2621.65", due.find<TextView>(R.id.tv_pay_total_money).text)
        assertEquals("已选2条", due.find<TextView>(R.id.tv_number_articles_pay).text)
        due.find<View>(R.id.tv_batch_confirmation_receipt).performClick()
        val pay = nextStarted(a)
        assertEquals(WaybillModifyPaymentActivity::class.java.name, pay.component!!.className)
        assertEquals("w20,w21", pay.getStringExtra("id"))
        assertEquals(2, pay.getIntExtra("count", 0))
        assertEquals("39.00", pay.getStringExtra("stAmount"))
        assertEquals(listOf("王大力", "李小红"), pay.getStringArrayListExtra("payees"))
        assertEquals("10", pay.getStringExtra("type"))

        due.tap(0, R.id.bt_confirm_receipt)
        confirm()
        // Revoking payment returns w20 to state 11 and drops it from the due tab.
        waitForToast("运单已撤销支付")
        due.shows("w21")
        assertEquals("11", state("w20"))
    }

    @Test
    fun aReceiptPictureIsUploaded() {
        val a = open(1)
        val due = a.payPage(0)
        due.shows("w20", "w21")
        due.tap(0, R.id.bt_look_receipt)
        // Tapping the receipt picture opens a sheet whose album option is found by its visible
        // text.
        latestDialog().findViewById<ImageView>(R.id.content).performClick()
        val items = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(items, "去相册选择", View.FIND_VIEWS_WITH_TEXT)
        Thread.sleep(800) // as above
        items.single().performClick()
        assertEquals(PictureSelectorActivity::class.java.name, nextStarted(a).component!!.className)
        val file = File.createTempFile("receipt", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // A three-byte temp file is passed to the selector's static result listener as the chosen
        // image.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { realPath = file.path }))
        confirm()
        waitForToast("上传完成")
        // The stored receipt URL ends with the uploaded file's name.
        assertTrue(waybill("w20").get("receiptUrl").asString.endsWith(file.name))
    }

    /**
     * Opens the payment screen for one waybill with an st amount of 11.00. It then waits until the
     * user info has set isDirect to 1 and the blocked payee list has loaded, so later commits see
     * both.
     */
    private fun payment(id: String, payee: String, type: String) = launch<WaybillModifyPaymentActivity>(
        Intent().putExtra("id", id).putExtra("count", 1).putExtra("stAmount", "11.00").putExtra("type", type)
            .putStringArrayListExtra("payees", arrayListOf(payee))
    ).also { p -> waitFor("user info and blocked payees") { p.isDirect == "1" && p.mViewModel.noPayeeList.value != null } }

    /**
     * Types the trade password, 123456 by default, and taps commit.
     */
    private fun WaybillModifyPaymentActivity.commit(password: String = "123456") {
        view<EditText>(R.id.et_traders_password).setText(password)
        view<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun payingTakesTheRouteOfTypeAndDirectFlag() {
        user = signIn()
        val direct = payment("w22", "陈明", "1")
        // Balance, freight and total figures come from loads that finish after the screen opens.
        waitFor("figures") { direct.view<TextView>(R.id.tv_account_balances).text == "50000.0元" }
        assertEquals("1477.0元", direct.view<TextView>(R.id.tv_freight_money).text)
        assertEquals("1522.68元", direct.view<TextView>(R.id.tv_total_freight_number).text)
        direct.commit("654321")
        // A wrong password is refused and the waybill stays in state 4.
        waitForToast("交易密码错误")
        assertEquals("4", state("w22"))
        direct.commit()
        waitFor("paid") { direct.isFinishing }
        // A successful payment finishes the screen with result code 200 and moves w22 to state 6.
        assertEquals(200, shadowOf(direct).resultCode)
        assertEquals("6", state("w22"))

        // With the direct flag cleared, the outcome follows the type alone: type 1 takes w20 to
        // state 5 and type 10 takes w21 to state 6.
        for ((id, type, to) in listOf(Triple("w20", "1", "5"), Triple("w21", "10", "6"))) {
            val p = payment(id, "王大力", type)
            // The user info is replaced after the wait, so the commit sees a company that is not
            // direct.
            p.mViewModel.getUserInfo.value = user.copy(company = user.company.copy(isDirect = ""))
            p.commit()
            waitFor("paid $id") { p.isFinishing }
            assertEquals(to, state(id))
        }
    }

    @Test
    fun aBlockedPayeeIsRefused() {
        user = signIn()
        val onWaybill = payment("w23", "赵六", "1")
        onWaybill.commit()
        // The waybill's own payee is blocked, and the refusal toast is already present right after
        // the tap, with no wait.
        assertEquals("该收款人不允许进行支付", ShadowToast.getTextOfLatestToast())
        // Cleared so the next wait cannot match the earlier toast.
        ShadowToast.reset()
        val typed = payment("w22", "陈明", "1")
        // A payee typed by hand is checked against the blocked list as well.
        typed.view<View>(R.id.ll_add_payee).performClick()
        typed.view<EditText>(R.id.et_payee_name).setText("钱七")
        typed.commit()
        waitForToast("该收款人不允许进行支付")
        assertFalse(onWaybill.isFinishing || typed.isFinishing)
        // Neither screen finished, and both waybills are still in state 4.
        assertEquals(listOf("4", "4"), listOf(state("w23"), state("w22")))
        // a payee whose name is only part of a blocked one is paid
        typed.view<EditText>(R.id.et_payee_name).setText("钱")
        typed.commit()
        waitFor("paid") { typed.isFinishing }
        // The typed payee is what gets stored on the waybill.
        assertEquals("钱", waybill("w22").getAsJsonObject("payee").get("name").asString)
    }

    @Test
    fun aStagedPaymentFromTheSplitTabPaysWhatIsOwed() {
        val a = open(1)
        val split = a.payPage(2)
        split.shows("w24", "w25")
        split.tap(0, R.id.bt_confirm_receipt)
        val intent = nextStarted(a)
        // The split tab's button opens the list payment screen with jump set to 1.
        assertEquals(1, intent.getIntExtra("jump", 0))
        val pay = launch<WaybillModifyListPaymentActivity>(intent)
        val money = pay.view<EditText>(R.id.et_advance_money)
        // From this tab the amount is filled with what is owed and cannot be edited.
        assertEquals("¥ 1104.75", money.text.toString())
        assertFalse(money.isFocusable)
        waitFor("balance") { pay.view<TextView>(R.id.tv_balance).text == "50000.0元" }
        pay.view<EditText>(R.id.et_traders_password).setText("123456")
        pay.view<View>(R.id.tv_commit).performClick()
        waitFor("paid") { pay.isFinishing }
        assertEquals(200, shadowOf(pay).resultCode)
        // Paying the full owed amount leaves nothing unpaid and records a third flow.
        assertEquals(0.0, waybill("w24").get("noPay").asDouble, 0.0)
        assertEquals(3, waybill("w24").getAsJsonArray("wbFlowList").size())
    }

    @Test
    fun aStagedPaymentFromTheWaybillListKeepsTheAmountRefusesABlockedPayeeAndReloadsTheTab() {
        user = signIn()
        val list = launch<WaybillManagementActivity>()
        // Each pair is a waybill list tab and the id expected in its first row; the staged payment
        // is chosen from the row's long-press dialog.
        for ((tab, id) in listOf(3 to "w15", 2 to "w13", 4 to "w17")) {
            val rows = list.tab(tab)
            assertEquals(id, rows.mData[0].id)
            // 待收货 keeps 确认收货 as the positive button; the staged payment is the neutral one there
            rows.longPress(0, if (tab == 4) DialogInterface.BUTTON_NEUTRAL else DialogInterface.BUTTON_POSITIVE)
            val pay = launch<WaybillModifyListPaymentActivity>(nextStarted(list))
            val money = pay.view<EditText>(R.id.et_advance_money)
            if (id == "w15") {
                "12.345".forEach { money.append(it.toString()) }
                assertEquals("¥12.34", money.text.toString())
                money.setText("")
                "1.2.".forEach { money.append(it.toString()) }
                assertEquals("¥1.2", money.text.toString())
                money.setText("")
                pay.view<View>(R.id.ll_add_payee).performClick()
                // A blocked name is typed as the payee so the first commit for w15 is refused.
                pay.view<EditText>(R.id.et_payee_name).setText("赵六")
            }
            "100".forEach { money.append(it.toString()) }
            pay.view<EditText>(R.id.et_traders_password).setText("123456")
            // The flow count taken before paying shows that a refused attempt adds no record and a
            // paid one adds exactly one.
            val flows = waybill(id).getAsJsonArray("wbFlowList").size()
            if (id == "w15") {
                pay.view<View>(R.id.tv_commit).performClick()
                waitForToast("该收款人不允许进行支付")
                assertEquals(flows, waybill(id).getAsJsonArray("wbFlowList").size())
                pay.view<View>(R.id.ll_add_payee).performClick()
            }
            pay.view<View>(R.id.tv_commit).performClick()
            waitFor("paid $id") { pay.isFinishing }
            assertEquals(200, shadowOf(pay).resultCode)
            assertEquals(flows + 1, waybill(id).getAsJsonArray("wbFlowList").size())
            val owed = waybill(id).get("noPay").asDouble
            // The tab reloads after the result, so its first row must show the stored owed amount.
            waitFor("tab $tab reloaded") { rows.mData[0].noPay == owed }
        }
        // After the 100 payment, w15 still owes 2618.
        assertEquals(2618.0, waybill("w15").get("noPay").asDouble, 0.001)
    }
}
