/*
 * Checks the contact list screen and the sender and receiver forms against the local backend, and
 * each test signs in first. names reads the stored list straight from the backend, so the tests
 * check what was saved, not only what a screen shows. The list test covers paging, the edit and
 * delete menu, and the pick test checks the result handed back on a tap. The form tests check
 * which fields each form requires.
 */
package com.example.shentongcargogold

import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.app.main.home.information.DeliverAndReceivingListActivity
import com.example.shentongcargogold.app.main.home.information.DeliverGoodsInfoActivity
import com.example.shentongcargogold.app.main.home.information.ReceivingGoodsInfoActivity
import com.example.shentongcargogold.base.put
import com.example.shentongcargogold.utils.OnOffView
import com.google.gson.Gson
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The sender and receiver list and its two info screens. */
class ContactsTest : AppTest() {

    /**
     * Asks for up to 100 rows of one category in a single page, so every stored name is seen while
     * there are no more than 100.
     */
    private fun names(category: String) = data("/company/deliverer/list", signIn(), "category" to category,
        "curPage" to "1", "pageSize" to "100").asJsonObject.getAsJsonArray("content").map { it.asJsonObject.get("name").asString }

    @Test
    fun theListPagesEditsDeletesAndReturnsAPick() {
        signIn()
        val list = launch<DeliverAndReceivingListActivity>(Intent().put("type", "0"))
        val rows = list.view<SwipeRecyclerView>(R.id.recyclerView)
        // Type "0" lists category "0" rows, and the first page holds 20.
        waitFor("page 1") { list.mData.size == 20 }
        assertTrue(list.mData.all { it.category == "0" })
        pull(list.view(R.id.refreshlayout), rows, -300f)
        // A pull up loads page 2, which adds 2 rows, giving 22.
        waitFor("page 2") { list.mData.size == 22 }
        pull(list.view(R.id.refreshlayout), rows, -300f)
        // A third pull finds no further page: mPage moves to 3 and the list stays at 22 rows.
        assertEquals(3, list.mPage)
        assertEquals(22, list.mData.size)

        rows.scrollToPosition(0)
        val first = list.mData[0]
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // In the row's right swipe menu, the first button opens editing and the second deletes.
        val menu = rows.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<ViewGroup>(com.yanzhenjie.recyclerview.x.R.id.swipe_right)
        menu.getChildAt(0).performClick()
        val edit = nextStarted(list)
        assertEquals(DeliverGoodsInfoActivity::class.java.name, edit.component!!.className)
        // The edit screen receives the row as JSON equal to the row shown.
        assertEquals(first, Gson().fromJson(edit.getStringExtra("data"), ReliverAndReceivingData::class.java))

        menu.getChildAt(1).performClick()
        waitForToast("删除成功")
        // Checked on the backend, so the deletion was stored.
        assertFalse(names("0").contains(first.name))
    }

    @Test
    fun aTapInPickModeReturnsTheRow() {
        signIn()
        val list = launch<DeliverAndReceivingListActivity>(Intent().put("type", "1"))
        waitFor("rows") { list.mData.isNotEmpty() }
        clickRow(list.view(R.id.recyclerView), 0)
        assertTrue(list.isFinishing)
        // A tap in this mode finishes the screen with result code 100 and the row as JSON. Type
        // "1" lists category "1" rows.
        assertEquals(100, shadowOf(list).resultCode)
        val picked = Gson().fromJson(shadowOf(list).resultIntent.getStringExtra("data"), ReliverAndReceivingData::class.java)
        assertEquals(list.mData[0], picked)
        assertEquals("1", picked.category)
    }

    @Test
    fun aSenderIsAddedAndEdited() {
        signIn()
        val add = launch<DeliverGoodsInfoActivity>(Intent().put("jump", "1"))
        add.view<EditText>(R.id.contacts).setText("孙八")
        add.view<EditText>(R.id.mobile).setText("13912345678")
        add.view<Button>(R.id.sure).performClick()
        // Name and mobile alone are refused, because a sender also needs an ID card number.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        add.view<EditText>(R.id.id_card).setText("330100199001011234")
        add.view<Button>(R.id.sure).performClick()
        waitForToast("添加成功")
        assertTrue(add.isFinishing)
        assertTrue(names("0").contains("孙八"))

        val row = ReliverAndReceivingData("1", "0", "孙八", "13912345678", "330100199001011234", "1")
        // jump "2" opens the form filled in from the row passed as JSON, and its switch then reads
        // on.
        val edit = launch<DeliverGoodsInfoActivity>(Intent().put("jump", "2").putExtra("data", Gson().toJson(row)))
        assertEquals("孙八", edit.view<EditText>(R.id.contacts).text.toString())
        assertTrue(edit.view<OnOffView>(R.id.onOffView).defOff)
        edit.view<EditText>(R.id.contacts).setText("孙九")
        edit.view<Button>(R.id.sure).performClick()
        waitForToast("修改成功")
        assertTrue(names("0").contains("孙九"))
    }

    @Test
    fun aReceiverNeedsNoIdNumber() {
        signIn()
        val add = launch<ReceivingGoodsInfoActivity>(Intent().put("jump", "1"))
        add.view<EditText>(R.id.contacts).setText("周十")
        add.view<Button>(R.id.sure).performClick()
        // A name alone is refused, but adding a mobile is enough, with no ID card number.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast())
        add.view<EditText>(R.id.mobile).setText("13812345678")
        add.view<Button>(R.id.sure).performClick()
        waitForToast("添加成功")
        assertTrue(names("1").contains("周十"))
        // The new contact is stored in category "1" only.
        assertFalse(names("0").contains("周十"))
    }
}
