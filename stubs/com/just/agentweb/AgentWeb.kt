// Stand-in for AgentWeb, over android.webkit.WebView.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class AgentWeb private constructor(val webView: WebView) {

    class Builder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null

        fun setAgentWebParent(parent: ViewGroup?, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /**
         * closeIndicator, createAgentWeb and ready only return this builder, so go does all the
         * work; in AgentWeb, createAgentWeb and ready return a PreAgentWeb, on which go is called.
         */
        fun closeIndicator() = this
        fun createAgentWeb() = this
        fun ready() = this

        // 建 WebView（开 JavaScript），放进父布局并加载 url
        @SuppressLint("SetJavaScriptEnabled")
        fun go(url: String?): AgentWeb {
            val web = WebView(activity)
            web.settings.javaScriptEnabled = true
            web.webViewClient = WebViewClient()
            parent?.addView(web, layoutParams)
            if (url != null) web.loadUrl(url)
            return AgentWeb(web)
        }
    }

    val jsInterfaceHolder = JsInterfaceHolder()
    val jsAccessEntrace = JsAccessEntrace()
    val webLifeCycle = WebLifeCycle()

    inner class JsInterfaceHolder {
        @SuppressLint("JavascriptInterface")
        fun addJavaObject(name: String, obj: Any) = apply { webView.addJavascriptInterface(obj, name) }
    }

    inner class JsAccessEntrace {
        // 调用页面里的 function('p1','p2',...)
        fun quickCallJs(function: String, vararg params: String?) {
            val args = params.joinToString(",") { p ->
                if (p == null) "null" else "'" + p.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "'"
            }
            webView.evaluateJavascript("$function($args)", null)
        }
    }

    inner class WebLifeCycle {
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
