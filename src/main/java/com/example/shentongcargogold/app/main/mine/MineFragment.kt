/*
 * Shows the signed-in user's company, name and phone, and turns four text rows into web pages
 * opened in WebviewActivity; a fifth row calls MyApp's reLogin. The header text is not set in
 * initView or initData. It follows the shared user LiveData from startObserve, so it changes each
 * time the shared user changes while the view exists.
 */
package com.example.shentongcargogold.app.main.mine

import android.content.Intent
import androidx.lifecycle.Observer
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.main.WebviewActivity
import com.example.shentongcargogold.base.BaseFragment
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.base.MyApp
import com.example.shentongcargogold.base.put
import com.example.shentongcargogold.base.start
import kotlinx.android.synthetic.main.fragment_mine.*

/**个人中心*/
class MineFragment : BaseFragment<BaseViewModel>() {
    companion object {
        fun newInstance() = MineFragment()
    }

    override fun initVM() = BaseViewModel()

    override fun getLayoutResId() = R.layout.fragment_mine

    override fun initView() {}

    override fun initData() {}

    override fun initListener() {
        tv_about.setOnClickListener { open(Api.API_WEB_ABOUTUS) }
        tv_agreement.setOnClickListener { open(Api.API_WEB_USERAGREEMENT) }
        tv_privacy.setOnClickListener { open(Api.API_WEB_YINSI) }
        tv_disclaimer.setOnClickListener { open(Api.API_WEB_USERMZ) }
        tv_logout.setOnClickListener { MyApp.get().reLogin() }
    }

    private fun open(url: String) {
        // The address goes into the "url" extra, and start sets the target class before launching
        // from the hosting activity.
        Intent().put("url", url).start(requireActivity(), WebviewActivity::class.java)
    }

    override fun startObserve() {
        mShareViewModel.userInfo.observe(viewLifecycleOwner, Observer {
            // A missing part becomes an empty string, so with no user the text is a line break and
            // one space, not "null".
            tv_user.text = "${it?.company?.name ?: ""}\n${it?.name ?: ""} ${it?.phone ?: ""}"
        })
    }
}
