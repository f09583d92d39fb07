/*
 * Signs a user in. The login button checks that both fields are filled, shows the loading dialog
 * and asks LoginViewModel to log in. A successful LoginData is saved as JSON under "userInfo" in
 * AppPreferences, then MainActivity starts and this screen finishes. Every state change dismisses
 * the dialog and passes the live data to observer.
 */
package com.example.shentongcargogold.app.login

import android.content.Intent
import androidx.lifecycle.Observer
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.main.MainActivity
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.getTextZ
import com.example.shentongcargogold.base.start
import com.google.gson.Gson
import com.lxj.androidktx.core.getVM
import kotlinx.android.synthetic.main.activity_login.*
import net.grandcentrix.tray.AppPreferences

/**
 * The launcher: signs in with phone and password and keeps the user as "userInfo".
 */
class LoginActivity : BaseActivity<LoginViewModel>() {
    override fun initVM(): LoginViewModel = getVM()

    override fun getLayoutResId(): Int = R.layout.activity_login

    override fun initView() {
        setTitle("登录")
    }

    override fun initData() {
    }

    override fun initListener() {
        login.setOnClickListener {
            // An empty phone or password stops here with a toast, so no request is sent and no
            // dialog appears.
            if (et_phone.isEmpty() || et_password.isEmpty()) {
                toast("请输入手机号和密码")
                return@setOnClickListener
            }
            mLoadingDiaog.show()
            mViewModel.login(getTextZ(et_phone), getTextZ(et_password))
        }
    }

    override fun startObserve() {
        mViewModel.login.observe(this, Observer {
            AppPreferences(this).put("userInfo", Gson().toJson(it))
            Intent().start(this, MainActivity::class.java)
            finish()
        })
        mViewModel.login.state.observe(this, Observer {
            mLoadingDiaog.dismiss()
            observer(mViewModel.login)
        })
    }
}
