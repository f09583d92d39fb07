/*
 * Serves as the app's Application object and holds process-wide state: a static context set in
 * onCreate, a list of tracked activities that quitLogin, reLogin and exit finish together, and an
 * app-scoped ViewModelStore. Its companion registers SmartRefreshLayout's default header and
 * footer when the class loads, and it supplies shared Glide request options. onCreate must run
 * before context is read or getAppViewModelProvider is used, because both depend on fields it
 * sets.
 */
package com.example.shentongcargogold.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.login.LoginActivity
import com.example.shentongcargogold.utils.ClassicsFooter
import com.lxj.androidktx.AndroidKtxConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.xuexiang.xupdate.XUpdate

class MyApp : Application(), ViewModelStoreOwner {

    private lateinit var mAppViewModelStore: ViewModelStore
    private lateinit var mFactory: ViewModelProvider.Factory
    var mFragments: MutableList<Fragment> = mutableListOf()
    var mActivitys: MutableList<Activity> = mutableListOf() // 用于退出全部
    var mIsRelease: Boolean = true

    companion object {

        private var _context: Application? = null

        /**
         * Throws NullPointerException if read before onCreate has assigned _context.
         */
        val context: Context get() = _context!!

        // 未设置时懒创建一个新实例
        private var instance: MyApp? = null
            set(value) {
                field = value
            }
            get() {
                // Only this getter assigns instance, so the first read builds a MyApp with the
                // constructor and later reads return that same object.
                if (field == null)
                    instance = MyApp()
                return field
            }

        fun get(): MyApp {
            return instance!!
        }

        //自定义Glide配置项
        fun getGlideOptions(): RequestOptions {
            // Shows the launcher icon while loading and on failure, caches both source and
            // transformed images on disk, and bypasses the memory cache, so repeat loads come from
            // disk.
            val requestOptions = RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .skipMemoryCache(true)
            return requestOptions
        }

        //自定义Glide配置项
        fun getGlideOptions(resId: Int): RequestOptions {
            // Uses the same settings as the overload above, but resId serves as both the
            // placeholder and the error image.
            val requestOptions = RequestOptions()
                .placeholder(resId)
                .error(resId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .skipMemoryCache(true)
            return requestOptions
        }

        //静态代码段
        init {
            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(object : DefaultRefreshHeaderCreator {
                // The creators are used for any SmartRefreshLayout that sets no header or footer
                // of its own, and registering them in the companion init puts them in place as
                // soon as MyApp is loaded.
                override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
                    return ClassicsHeader(context)
                }
            })
            //设置全局的Footer构建器

            SmartRefreshLayout.setDefaultRefreshFooterCreator(object : DefaultRefreshFooterCreator {
                override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
                    return ClassicsFooter(context)
                }
            })
        }
    }

    override fun onCreate() {
        super.onCreate()
        _context = this
        // The store is created here rather than at declaration, so getViewModelStore throws
        // UninitializedPropertyAccessException if it is called earlier.
        mAppViewModelStore = ViewModelStore()
    }

    fun quitLogin() {
        // Finishes every tracked activity while the process stays alive.
        for (it in mActivitys) {
            it.finish()
        }
    }

    fun reLogin() {
        for (it in mActivitys) {
            it.finish()
        }
        // After clearing the tracked activities, starts LoginActivity with an isReLogin flag of
        // true.
        val intent = Intent()
        intent.put("isReLogin", true)
        intent.start(LoginActivity::class.java)
    }

    fun exit() {
        quitLogin()
        // finish only schedules teardown, so System.exit(0) may end the process before the
        // finished activities' onDestroy runs.
        System.exit(0)
    }

    // 初始化其他工具类
    fun initUtils() {
        // 版本更新框架
        XUpdate.get().init(this)
        AndroidKtxConfig.init(this, false, "logTag", "shentongcargogold")
    }

    override fun getViewModelStore(): ViewModelStore {
        return mAppViewModelStore
    }

    /**
     * View models obtained here live in the application's store, so every activity that asks for
     * the same class shares one instance, and it outlives those activities.
     */
    fun getAppViewModelProvider(activity: Activity): ViewModelProvider {
        return ViewModelProvider(
            (activity.applicationContext as MyApp),
            (activity.applicationContext as MyApp).getAppFactory(activity)
        )
    }

    private fun getAppFactory(activity: Activity): ViewModelProvider.Factory {
        val application: Application = checkApplication(activity)

        // getInstance returns one process-wide factory, so reassigning mFactory on each call keeps
        // the same object.
        mFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)

        return mFactory
    }

    private fun checkApplication(activity: Activity): Application {
        // An activity's application is null until the activity is attached, which happens before
        // its onCreate.
        return activity.application
            ?: throw IllegalStateException("Your activity/fragment is not yet attached to "
                    + "Application. You can't request ViewModel before onCreate call.")
    }


}
