/*
 * Shows a web page in an AgentWeb view inside R.id.mViewParent, loading the URL from the "url"
 * intent extra. The page can reach AndroidInterface through JavaScript, and the activity forwards
 * its pause, resume and destroy events to AgentWeb. Back presses step through web history before
 * closing the activity. Results returned with code 100 are parsed as contact data and sent to the
 * page's backToSendPage function.
 */
package com.example.shentongcargogold.app.main

import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout

import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.common.AndroidInterface
import com.google.gson.Gson
import com.just.agentweb.AgentWeb

class WebviewActivity : BaseActivity<BaseViewModel>() {
    override fun initView() {
        val url = intent.getStringExtra("url")
        // mAgentWeb is assigned only here, so initListener, the lifecycle overrides and
        // onActivityResult all depend on this step having run first.
        mAgentWeb =
            AgentWeb.with(this).setAgentWebParent(findViewById(R.id.mViewParent), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).closeIndicator().createAgentWeb() // 开始构建并创建 AgentWeb 实例
                .ready() // 预装载
                .go(url)
    }

    override fun initVM(): BaseViewModel {
        return BaseViewModel()
    }

    override fun getLayoutResId() = R.layout.webview

    override fun initListener() {
        // Registered under the name "android", which is how page scripts refer to this object.
        mAgentWeb.jsInterfaceHolder.addJavaObject("android", AndroidInterface(mAgentWeb, this))
    }

    override fun initData() {

    }

    override fun startObserve() {
    }

    lateinit var mAgentWeb: AgentWeb

    override fun onBackPressed() {
        // AgentWeb's back() returns false when it does not handle the press, and only then does
        // the activity's default back behaviour run.
        if (!mAgentWeb.back()) {
            super.onBackPressed()
        }
    }
    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 100 marks a returned contact. Its "data" extra holds Gson JSON for
        // ReliverAndReceivingData, and its "type" extra is passed through to the page.
        if (resultCode == 100) {
            val returnData = data?.getStringExtra("data").toString()
            val contact = Gson().fromJson<ReliverAndReceivingData>(returnData, ReliverAndReceivingData::class.java)
            val type = data?.getStringExtra("type").toString()
            // The page function receives four arguments in this order: type, name, phone and idNo.
            mAgentWeb.jsAccessEntrace.quickCallJs("backToSendPage", type, contact.name, contact.phone, contact.idNo)
        }
    }
}
