/*
 * Robolectric tests for the company information screen, its business type picker, the message tabs
 * and the line maintenance list, each driven through real views against the backend AppTest
 * provides. Each test signs in, launches a screen and waits with waitFor for its asynchronous
 * loads. It then acts through clicks, swipes or pulls and checks both what the views show and what
 * the backend stored, read back through data. The company record is fetched again after every
 * submit, so the checks see saved values rather than screen text.
 */
package com.example.shentongcargogold

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import com.example.shentongcargogold.app.main.home.information.BusinessTypeActivity
import com.example.shentongcargogold.app.main.home.information.InformationMaintainActivity
import com.example.shentongcargogold.app.main.home.linemaintenance.LineMaintenanceActivity
import com.example.shentongcargogold.app.main.home.message.MessageActivity
import com.example.shentongcargogold.app.main.home.message.MessageFragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Company information, messages and frequent lines. */
class InfoTest : AppTest() {

    /**
     * Calls signIn again and fetches the company record fresh on each use, so a check made after a
     * submit reads the stored values.
     */
    private fun info() = data("/company/company/info", signIn()).asJsonObject

    /**
     * Only taps submit; the validation toast or the request follows from the activity, so callers
     * check the toast afterwards.
     */
    private fun sure(screen: InformationMaintainActivity) = screen.view<TextView>(R.id.sure).performClick()

    @Test
    fun companyInfoShowsPicksTheBusinessTypeAndSubmits() {
        signIn()
        val screen = launch<InformationMaintainActivity>()
        // The screen fills these fields asynchronously, so each one is waited for before anything
        // is read.
        waitFor("info") { screen.view<TextView>(R.id.tv_business_type).text == "集装箱运输" }
        waitFor("defaults") { screen.view<TextView>(R.id.end).text == "陈涛" }
        assertEquals("张伟", screen.view<TextView>(R.id.start).text)

        screen.view<ViewGroup>(R.id.business_type).performClick()
        // The click only records a started intent; launching the picker from that intent lets the
        // test drive it and see it finish.
        val types = launch<BusinessTypeActivity>(nextStarted(screen))
        clickRow(types.view(R.id.recyclerView), 2)
        assertTrue(types.isFinishing)
        // Idling the main looper delivers the picker's result back to the information screen
        // before its label is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("城市配送", screen.view<TextView>(R.id.tv_business_type).text)

        sure(screen)
        waitForToast("提交成功")
        // Picking the third row must change both the stored category code and its label.
        assertEquals("1003997", info().get("category").asString)
        assertEquals("城市配送", info().get("categoryStr").asString)
    }

    @Test
    fun aMissingContactIsRefusedInOrder() {
        val user = signIn()
        // Built with a controller instead of launch so the test can pause and resume it later.
        val shown = Robolectric.buildActivity(InformationMaintainActivity::class.java, Intent(app, InformationMaintainActivity::class.java)).setup()
        val screen = shown.get()
        waitFor("defaults") { screen.nameStart == "张伟" && screen.nameEnd == "陈涛" }
        // the receiving contact is deleted elsewhere, and the screen comes back to the front
        data("/company/deliverer/del", user, "id" to "23")
        shown.pause().resume()
        // Resuming reloads the defaults; the receiving name turning empty shows the reload
        // happened.
        waitFor("defaults reloaded") { screen.nameEnd.isEmpty() }
        sure(screen)
        assertEquals("收货联系人不能为空", ShadowToast.getTextOfLatestToast())

        // With the sender fields cleared, every required field is empty, so each submit must
        // report the first missing field in the screen's fixed order.
        screen.nameStart = ""; screen.idStart = ""; screen.mobileStart = ""
        val steps = listOf<Pair<String, () -> Unit>>(
            "发货联系人不能为空" to { screen.nameStart = "李娜" },
            "发货联系人证件不能为空" to { screen.idStart = "330106199001010009" },
            "发货联系人电话不能为空" to { screen.mobileStart = "13700000009" },
            "收货联系人不能为空" to { screen.nameEnd = "周强" },
            "收货联系人电话不能为空" to { screen.mobileEnd = "13700000029" })
        // Each pass submits, checks the expected refusal, then fills only the field that toast
        // names; after five passes every field is filled.
        steps.forEach { (message, fill) ->
            sure(screen)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            fill()
        }
        sure(screen)
        waitForToast("提交成功")
        assertEquals("周强", info().get("endName").asString)
        // Only the sender ID is required and no receiver ID is ever entered, so the stored
        // receiver ID stays empty.
        assertEquals("", info().get("endIdNo").asString)
    }

    @Test
    fun messagesPageAndAreMarkedRead() {
        val user = signIn()
        val screen = launch<MessageActivity>()
        val business = screen.mFragments[0] as MessageFragment
        val settlement = screen.mFragments[1] as MessageFragment
        waitFor("page 1") { business.mData.size == 10 && settlement.mData.size == 10 }
        // The second tab must hold only type 2 messages.
        assertTrue(settlement.mData.all { it.type == "2" })
        val view = business.requireView()
        // A negative pull loads the next page; with 14 messages of this type the list grows from
        // 10 to 14.
        pull(view.findViewById(R.id.refreshlayout), view.findViewById(R.id.recyclerView), -300f)
        waitFor("page 2") { business.mData.size == 14 }

        view.findViewById<TextView>(R.id.mark_as_read).performClick()
        // Marking all read reloads page one, so the list drops back to 10 rows, all read.
        waitFor("reload") { business.mData.size == 10 && business.mData.all { it.isRead == "1" } }
        // Counts unread messages of one type on the backend, asking for a page size of 100 so a
        // single page holds them all.
        fun unread(type: String) = data("/company/noticeMessage/getList", user, "type" to type, "pageSize" to "100")
            .asJsonObject.getAsJsonArray("content").count { it.asJsonObject.get("isRead").asString == "0" }
        assertEquals(0, unread("1"))
        // Only the first tab's type was marked, so the other type keeps its 7 unread.
        assertEquals(7, unread("2"))
        view.findViewById<TextView>(R.id.mark_as_read).performClick()
        // With nothing left unread, a second tap only shows a toast.
        assertEquals("暂无未读消息", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linesPageAndOneIsDeleted() {
        val user = signIn()
        val screen = launch<LineMaintenanceActivity>()
        val rows = screen.view<SwipeRecyclerView>(R.id.recyclerView)
        waitFor("page 1") { screen.mData.size == 10 }
        // Page two brings the list to 12 lines.
        pull(screen.view(R.id.refreshlayout), rows, -300f)
        waitFor("page 2") { screen.mData.size == 12 }

        rows.scrollToPosition(0)
        val first = screen.mData[0].id
        // Scrolling and a short idle let the row lay out, so its view holder exists.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        rows.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right).getChildAt(0).performClick()
        waitForToast("删除成功")
        val ids = data("/company/line/getList", user, "pageSize" to "100").asJsonObject.getAsJsonArray("content")
            .map { it.asJsonObject.get("id").asString }
        // One of the 12 lines is gone.
        assertEquals(11, ids.size)
        assertFalse(ids.contains(first))
        // After a delete the screen reloads from page one, so it shows 10 rows and none of them
        // has the deleted id.
        waitFor("reload") { screen.mData.size == 10 && screen.mData.none { it.id == first } }

        // a failed load stops the spinner too
        backend.stop()
        // A positive pull refreshes; the spinner must start, and with the backend stopped it must
        // stop again once the request fails.
        pull(screen.view(R.id.refreshlayout), rows, 300f)
        assertTrue(spinning(screen.view(R.id.refreshlayout)))
        waitFor("spinner stopped") { !spinning(screen.view(R.id.refreshlayout)) }
    }
}
