/*
 * Base screen that sets up an activity in a fixed order: layout, the app-wide GlobalInfo view
 * model, the subclass view model, then the subclass hooks. It also registers the activity in
 * MyApp.mActivitys and removes it again in onDestroy. Shared helpers turn StateLiveData error or
 * empty states into centered toasts, hide the soft keyboard, and build the aligned three-level
 * province/city/area lists used by a picker.
 */
package com.example.shentongcargogold.base

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.GlobalInfo
import com.example.shentongcargogold.app.data.ProvinceInfo
import com.example.shentongcargogold.utils.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.livedata.StateLiveData.State
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.xuexiang.xui.utils.WidgetUtils
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog

/**
 * VM is whatever view model the subclass returns from initVM; the base class never creates it
 * itself.
 */
abstract class BaseActivity<VM : ViewModel> : AppCompatActivity() {

    /**
     * Assigned in onCreate from initVM(), so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM
        protected set
    /**
     * Fetched in onCreate before initVM runs, so initVM and every later hook can already use it.
     */
    lateinit var mShareViewModel: GlobalInfo
    private lateinit var mActivity: AppCompatActivity

    //省份名称
    var mProvince: MutableList<ProvinceInfo> = arrayListOf()
    //城市名称
    var mCity: MutableList<MutableList<ProvinceInfo>> = arrayListOf<MutableList<ProvinceInfo>>()
    //区域名称
    var mArea: MutableList<MutableList<MutableList<ProvinceInfo>>> = arrayListOf<MutableList<MutableList<ProvinceInfo>>>()

    /**
     * Assigned only when isInitDialog is true at onCreate; if it is false, this stays
     * uninitialized and any access throws.
     */
    lateinit var mLoadingDiaog: MiniLoadingDialog

    /**
     * Both start at 1 and this class never changes them; subclasses own the paging.
     */
    var mPage: Int = 1
    var mPageSize: Int = 1

    /**
     * onCreate calls these in the order initVM, initView, initData, initListener, startObserve.
     */
    abstract fun initVM(): VM
    abstract fun initData()
    abstract fun getLayoutResId(): Int
    abstract fun initListener()
    abstract fun initView()
    abstract fun startObserve()

    /**
     * 是否添加到activity 管理集合中
     */
    var isAddActivitys = true

    /**
     * Read once in onCreate, so a subclass must change it before then, for example in its own
     * property initializer.
     */
    var ifSetStatusBar = true

    /**
     * 全局viewmodel 管理
     */
    protected open fun getAppViewModelProvider(): ViewModelProvider {
        return (applicationContext as MyApp).getAppViewModelProvider(this)
    }

    /**
     * Checked once in onCreate, in the same way as ifSetStatusBar.
     */
    var isInitDialog = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        mShareViewModel = getAppViewModelProvider().get(GlobalInfo::class.java)
        mViewModel = initVM()
        // initView runs before the loading dialog exists, so it must not touch mLoadingDiaog.
        initView()

        if (ifSetStatusBar) {
            StatusBarUtil.setStatusBarMode(this, true, R.color.white)
        }

        //防止activity重复添加
        if (isAddActivitys && !MyApp.get().mActivitys.contains(this)) {
            MyApp.get().mActivitys.add(this)
        }

        // A layout without a view with id back yields null, and no listener is set.
        findViewById<View>(R.id.back)?.setOnClickListener {
            finish()
        }

        if (isInitDialog) {
            mLoadingDiaog = WidgetUtils.getMiniLoadingDialog(this)
        }

        // initData, initListener and startObserve run last, after the dialog and back button are
        // ready.
        initData()
        initListener()
        startObserve()
    }

    /**
     * The page that the fragment manager gave back at this position of the vp_fragment pager when
     * the screen was recreated, else the new one: the pager shows the restored page, so the screen's
     * list of pages must hold it.
     */
    fun restoredPage(position: Int, page: Fragment): Fragment =
        supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_fragment}:$position") ?: page

    fun setTitle(title: String) {
        // Nothing happens if the layout has no title_content view.
        findViewById<TextView>(R.id.title_content)?.text = title
    }

    fun visibleAdd(visible: Boolean) {
        findViewById<TextView>(R.id.add).apply {
            if (visible) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }


    /**
     * Treats the keyboard as shown when the visible frame ends above two thirds of the decor
     * height. For example, height 1800 gives 1200; a frame bottom of 1000 returns true.
     */
    private fun isSoftShowing(): Boolean {
        val screenHeight: Int = window.decorView.height
        val rect = Rect()
        window.decorView.getWindowVisibleDisplayFrame(rect)
        return 2 * screenHeight / 3 > rect.bottom
    }

    fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The toggle runs only when the keyboard looks shown, because toggling a hidden keyboard
        // would open it.
        if (isSoftShowing()) {
            manager.toggleSoftInput(
                0,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * The observer ignores the value it receives and reads liveData.state.value at delivery time;
     * only Error and Empty show errMsg.
     */
    fun <T : Any> getObserver(liveData: StateLiveData<T>): Observer<State?> =
        Observer {
            when (liveData.state.value) {
                State.Error, State.Empty -> {
                    toast(liveData.errMsg)
                }
                else -> {
                }
            }
        }

    fun <T : Any> getObserver(liveData: StateLiveData<T>, refreshLayout: SmartRefreshLayout): Observer<State?> {
        // Both finish calls run on each state change, so a failed load stops the spinners too.
        return Observer {
            // Both finish calls run on each state change, so a failed load stops the spinners too.
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            when (liveData.state.value) {
                State.Error, State.Empty -> {
                    toast(liveData.errMsg)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Not an observer: it checks the current state once, when called.
     */
    fun <T : Any> observer(liveData: StateLiveData<T>) {
        when (liveData.state.value) {
            State.Error, State.Empty -> {
                toast(liveData.errMsg)
            }
            else -> {
            }
        }
    }

    /**
     * Uses the emitted state itself and shows the fixed errStr instead of a message from the
     * LiveData.
     */
    fun getObserver(errStr: String): Observer<State?> =
        Observer {
            when (it) {
                State.Error, State.Empty -> {
                    toast(errStr)
                }
                else -> {
                }
            }
        }

    /**
     * 消息提示
     */
    fun toast(toast: String) {
        // A short toast centered on screen instead of at the default bottom position.
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }


    /**
     * Builds mCity and mArea index-aligned with mProvince: mCity[i] holds the cities of province
     * i, and mArea[i][j] holds the areas of city j in that province. For example, a province with
     * city X (areas a, b) and city Y (no areas) gives [[X, Y]] and [[[a, b], [empty]]].
     */
    fun initPickView() {
        if (mShareViewModel.provinceInfo?.value != null) {
            // Copies the shared list, so later edits to mProvince do not change the shared list
            // itself.
            mProvince = mShareViewModel.provinceInfo?.value!!.toMutableList()
        } else {
            // When nothing is shared yet, the list is parsed from province.json in assets with
            // Gson.
            val provinceInfo: String? = readFileFromAssets("province.json", this)
            val typeToken = object : TypeToken<java.util.ArrayList<ProvinceInfo>>() {}
            mProvince = Gson().fromJson(provinceInfo, typeToken.type)
        }
        for (province in mProvince) { // 遍历省份
            val pcity: MutableList<ProvinceInfo> = arrayListOf() // 该省的城市列表（第二级）
            val parea = arrayListOf<MutableList<ProvinceInfo>>() // 该省的所有地区列表（第三极）
            if (province.list != null && province.list!!.size > 0) {
                for (city in province.list!!) { // 遍历该省份的所有城市
                    pcity.add(city) // 添加城市
                    val parea_c: MutableList<ProvinceInfo> = arrayListOf() // 该城市的所有地区列表
                    if (city.list == null || city.list!!.size == 0) {
                        // A city without areas gets one empty ProvinceInfo, so no inner area list
                        // is ever empty.
                        parea_c.add(ProvinceInfo())
                    } else {
                        parea_c.addAll(city.list!!)
                    }
                    parea.add(parea_c) // 添加该省所有地区数据
                }
                /**
                 * 添加城市数据
                 */
                mCity.add(pcity)

                /**
                 * 添加地区数据
                 */
                mArea.add(parea)
                // continue skips the placeholder code below, which is only for provinces with no
                // cities.
                continue
            }

            // 没有城市的省份补一个空的城市和地区占位
            pcity.add(ProvinceInfo())
            // A city-less province still gets one empty city and one empty area list, so indexes
            // stay aligned.
            mCity.add(pcity)
            parea.add(arrayListOf(ProvinceInfo()))
            mArea.add(parea)
            // Adds the placeholder to the province's own list only when that list exists but is
            // empty; a null list stays null.
            province.list?.add(ProvinceInfo())
        }
    }


    override fun onDestroy() {
        // Removes the entry only if the activity was registered, since isAddActivitys may have
        // been false.
        if (MyApp.get().mActivitys.contains(this)) {
            MyApp.get().mActivitys.remove(this)
        }
        super.onDestroy()
    }
}
