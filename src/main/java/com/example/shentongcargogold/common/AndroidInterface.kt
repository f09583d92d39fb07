/*
 * Exposes methods that JavaScript in an AgentWeb page can call: opening the deliver/receive list,
 * closing the host activity, showing a placeholder toast and returning the login token. Bridge
 * calls arrive off the main thread, so work that touches activities is posted to a main-looper
 * handler.
 */
package com.example.shentongcargogold.common

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.app.main.home.information.DeliverAndReceivingListActivity
import com.example.shentongcargogold.base.BaseActivity
import com.just.agentweb.AgentWeb

class AndroidInterface<T : ViewModel>(private val agent: AgentWeb, private val context: BaseActivity<T>) {
    private val deliver: Handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun callAndroid(msg: String) {
        deliver.post(Runnable {
            // Message "0" opens the list with type "0", and any other message, including an empty
            // one, uses type "1". Both cases use request code 100 so the host's onActivityResult
            // can match the result.
            if (msg.equals("0")) {
                var intent = Intent(context, DeliverAndReceivingListActivity::class.java)
                intent.putExtra("type","0")
                context.startActivityForResult(intent, 100)
            } else {
                var intent = Intent(context, DeliverAndReceivingListActivity::class.java)
                intent.putExtra("type","1")
                context.startActivityForResult(intent, 100)
            }
        })
    }

    @JavascriptInterface
    fun backToApp(){
        deliver.post { context.finish() }
    }


    @JavascriptInterface
    fun waitTakeGoods(){
        Toast.makeText(context, "待开发", Toast.LENGTH_SHORT).show()
    }


    @JavascriptInterface
    fun getToken():String{
        var userInfo: LoginData? = context.mShareViewModel.userInfo.value
        // Throws NullPointerException into the bridge when no user info or no token is stored.
        return userInfo?.token!!
    }
}
