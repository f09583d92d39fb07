/*
 * Base fragment that captures its host activity and the app-wide GlobalInfo view model in
 * onAttach. It registers itself in MyApp.mFragments in onActivityCreated and removes itself in
 * onDestroy. Once the view is created, it runs the subclass hooks in a fixed order. Observer and
 * toast helpers mirror the activity base class but show toasts through the stored host activity.
 */
package com.example.shentongcargogold.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.shentongcargogold.app.data.GlobalInfo
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.livedata.StateLiveData.State
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseFragment<VM : ViewModel> : Fragment() {

    /**
     * Assigned in onViewCreated, so it cannot be read in onAttach or onCreate.
     */
    lateinit var mViewModel: VM
        protected set
    protected lateinit var mShareViewModel: GlobalInfo
    /**
     * Set in onAttach by a cast; a host that is not an AppCompatActivity throws ClassCastException
     * there.
     */
    private lateinit var mActivity: AppCompatActivity

    var mPage: Int = 1
    var mPageSize: Int = 1
    abstract fun initVM(): VM

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    abstract fun startObserve()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as AppCompatActivity
        // Obtained at attach time through a provider built for the host activity, so it is ready
        // before any view hook runs.
        mShareViewModel = getAppViewModelProvider().get(GlobalInfo::class.java)
    }

    /**
     * 全局viewmodel 管理
     */
    protected open fun getAppViewModelProvider(): ViewModelProvider {
        return (mActivity.applicationContext as MyApp).getAppViewModelProvider(mActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The contains check avoids a second entry when the host activity is recreated and this
        // callback runs again.
        if (!MyApp.get().mFragments.contains(this)) {
            MyApp.get().mFragments.add(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutResId(), container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The hooks run before the super call, in the order initVM, initView, initData,
        // initListener, startObserve.
        mViewModel = initVM()
        initView()
        initData()
        initListener()
        startObserve()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The observer reads liveData.state.value when it fires, not the value it receives.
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

    fun <T : Any> getObserver(liveData: StateLiveData<T>, refreshlayout: SmartRefreshLayout): Observer<State?> {
        // Both finish calls run on each state change, so a failed load stops the spinners too.
        return Observer {
            // Both finish calls run on each state change, so a failed load stops the spinners too.
            refreshlayout.finishRefresh()
            refreshlayout.finishLoadMore()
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
     * Uses the emitted state and shows the fixed errStr.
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
        // The stored activity serves as the context, so toasts work from any callback after
        // onAttach.
        Toast.makeText(mActivity, toast, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }


    override fun onDestroy() {
        // Unregistered only if present, which pairs with the registration in onActivityCreated.
        if (MyApp.get().mFragments.contains(this)) {
            MyApp.get().mFragments.remove(this)
        }
        super.onDestroy()
    }
}
