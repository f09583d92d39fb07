/*
 * Hosts the app's three-tab main screen and wires up startup work. initView loads the saved user
 * info JSON from tray preferences, parses it with Gson, posts it to the shared view model and
 * hands it to RxHttp's parameter assembly hook before building the tabs. initData then asks the
 * view model for region data and version info. startObserve routes version results to
 * VersionObserver and installs a downloaded APK once the download path arrives. The back key needs
 * two presses within two seconds to exit the app.
 */
package com.example.shentongcargogold.app.main

import android.app.Dialog
import android.view.KeyEvent

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.app.main.home.HomeFragment
import com.example.shentongcargogold.app.main.mine.MineFragment
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.MyApp
import com.example.shentongcargogold.table.TabEntity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.google.gson.Gson
import com.lxj.androidktx.core.getVM
import com.xuexiang.xupdate._XUpdate

import java.io.File

import net.grandcentrix.tray.AppPreferences

import rxhttp.wrapper.param.RxHttp

class MainActivity : BaseActivity<MainViewModel>() {
    private val mTitles = arrayOf("首页", "发货", "个人中心")
    /**
     * Indexed in step with mTitles and mIconSelectIds by the loop in initView, so all three arrays
     * must keep the same length and order.
     */
    private val mIconUnselectIds =
        intArrayOf(R.mipmap.mainactivity_bottom_home, R.mipmap.mainactivity_bottom_deliver_goods_select, R.mipmap.mainactivity_bottom_mine)
    private val mIconSelectIds =
        intArrayOf(R.mipmap.mainactivity_bottom_home_select, R.mipmap.mainactivity_bottom_deliver_goods_select, R.mipmap.mainactivity_bottom_mine_select)
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Time of the last counted back press in milliseconds; starting at 0 makes the first press
     * always fall outside the two-second window.
     */
    private var exitTime: Long = 0
    private fun getFragment(): ArrayList<Fragment> {
        val fragments = arrayListOf<Fragment>(
            HomeFragment.newInstance(),
            DeliveryFragment.newInstance(),
            MineFragment.newInstance()
        )
        return fragments
    }

    lateinit var mFragments: ArrayList<Fragment>
    override fun initView() {
        (applicationContext as MyApp).initUtils()
        val spString = AppPreferences(this).getString("userInfo", "")
        val userInfo = Gson().fromJson<LoginData>(spString, LoginData::class.java)
        mShareViewModel.userInfo.postValue(userInfo)
        // Registers a UserParamAssembly built from the user info parsed above as RxHttp's
        // parameter assembly hook.
        RxHttp.setOnParamAssembly(UserParamAssembly(userInfo))
        for (i in mTitles.indices) {
            mTabEntities.add(
                TabEntity(
                    mTitles[i],
                    mIconSelectIds[i],
                    mIconUnselectIds[i]
                )
            )
        }
        // Must be set before setTabData, and its order must match mTitles, because tab i is bound
        // to fragment i.
        mFragments = getFragment()
        val tabLayout = findViewById<CommonTabLayout>(R.id.table_layout)
        // Passing the activity and R.id.container lets the tab layout swap the bound fragment
        // inside that container when a tab is selected.
        tabLayout.setTabData(mTabEntities, this, R.id.container, mFragments)
    }

    override fun initData() {
        // The shared view model is passed along with the request.
        mViewModel.regionJson(mShareViewModel)
        mViewModel.version()
    }

    override fun initVM(): MainViewModel {
        return getVM(MainViewModel::class.java)
    }

    override fun initListener() {

    }

    lateinit var mUpdateDialog: Dialog
    override fun startObserve() {
        mViewModel.version.observe(this, VersionObserver(this))
        // Each change in the version request's state is handed to the base class observer together
        // with the version data.
        mViewModel.version.state.observe(this, Observer {
            observer(mViewModel.version)
        })
        //下载完成
        mViewModel.down.observe(this, Observer {
            //下载完成处理
            if (!it.isNullOrEmpty()) {
                _XUpdate.startInstallApk(this, File(it))
            }
        })
        mViewModel.down.state.observe(this, DownStateObserver)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            // A repeat count of 0 skips auto-repeat events from a held key. Example: at t=10000
            // with exitTime 0 the gap exceeds 2000, so a toast shows and exitTime becomes 10000. A
            // second press at t=11500 has a gap of 1500, so the app exits.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    toast("再按一次退出程序")
                    exitTime = System.currentTimeMillis()
                } else {
                    MyApp.get().exit()
                }
            }
            // Every back event is consumed here, including ACTION_UP, so the default back handling
            // never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
