/*
 * Robolectric tests for signing in, the main tabs, the update offer and signing out. Sign-in is
 * tried with empty fields, with a wrong password and with the right one, and the last is checked
 * through the user info saved in tray preferences. The main screen is checked for its three tabs,
 * the shared region list and the back-press warning. Further tests cover the download and install
 * flow when the backend reports another version, and the absence of any dialog when the version
 * equals the build's own. Signing out must finish main and start login marked as a re-login.
 */
package com.example.shentongcargogold

import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.shentongcargogold.app.data.GlobalInfo
import com.example.shentongcargogold.app.login.LoginActivity
import com.example.shentongcargogold.app.main.DeliveryFragment
import com.example.shentongcargogold.app.main.MainActivity
import com.example.shentongcargogold.app.main.home.HomeFragment
import com.example.shentongcargogold.app.main.mine.MineFragment
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import net.grandcentrix.tray.AppPreferences
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class StartTest : AppTest() {

    /**
     * Fills the single test phone number and the given password, then taps login.
     */
    private fun signInAs(activity: LoginActivity, password: String) {
        activity.view<EditText>(R.id.et_phone).setText("13800000000")
        activity.view<EditText>(R.id.et_password).setText(password)
        activity.view<Button>(R.id.login).performClick()
    }

    @Test
    fun signInSavesTheUserAndOpensMain() {
        val login = launch<LoginActivity>()
        login.view<Button>(R.id.login).performClick()
        // Empty fields are refused with a toast before any request.
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast())

        signInAs(login, "654321")
        waitForToast("手机号或密码错误")
        // A wrong password leaves the login screen open.
        assertFalse(login.isFinishing)

        signInAs(login, "123456")
        waitFor("main") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        // The saved userInfo JSON must contain a token field.
        assertTrue(AppPreferences(app).getString("userInfo", "")!!.contains("\"token\""))
    }

    @Test
    fun mainTabsSwitchAndTheRegionListLands() {
        signIn()
        val main = launch<MainActivity>()
        // GlobalInfo is fetched with the application as its owner, so the test sees the same
        // region list that main loads.
        val shared = ViewModelProvider(app, ViewModelProvider.NewInstanceFactory()).get(GlobalInfo::class.java)
        waitFor("regions") { shared.provinceInfo.value != null }
        assertTrue(shared.provinceInfo.value!!.first().list!!.isNotEmpty())

        val tabs = main.view<CommonTabLayout>(R.id.table_layout)
        assertEquals(3, tabs.tabCount)
        assertEquals("首页", tabs.getTitleView(0).text)
        // Only the selected tab's fragment is visible; switching hides the one before.
        assertTrue(main.mFragments[0] is HomeFragment && main.mFragments[0].isVisible)
        tabs.currentTab = 1
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(main.mFragments[1] is DeliveryFragment && main.mFragments[1].isVisible)
        assertFalse(main.mFragments[0].isVisible)
        tabs.currentTab = 2
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(main.mFragments[2] is MineFragment && main.mFragments[2].isVisible)

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The first back press only warns, and main stays open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedAndInstalled() {
        signIn()
        val main = launch<MainActivity>()
        // Launching main checks the version, and a different one raises an offer dialog.
        waitFor("update offer") { ShadowAlertDialog.getLatestAlertDialog() != null }
        confirm()
        // Accepting downloads the package, then starts a VIEW intent for it once the download is
        // done.
        waitFor("install") { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = nextStarted(main)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The downloaded package file must not be empty.
        assertTrue(File(install.data!!.path!!).length() > 0)
    }

    @Test
    fun theSameVersionOffersNothing() {
        signIn()
        val main = launch<MainActivity>()
        waitFor("version") { main.mViewModel.version.value != null }
        // Earlier dialogs are cleared, so only one raised by this version would count.
        ShadowAlertDialog.reset()
        // A version equal to the build's own code must raise no dialog.
        main.mViewModel.version.value = JsonObject().apply { addProperty("versionCode", BuildConfig.VERSION_CODE) }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun signOutClosesEveryScreenAndOpensLogin() {
        signIn()
        val main = launch<MainActivity>()
        main.view<CommonTabLayout>(R.id.table_layout).currentTab = 2
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.view<TextView>(R.id.tv_logout).performClick()
        assertTrue(main.isFinishing)
        // The login intent is read from the application's shadow rather than from main's.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isReLogin", false))
    }
}
