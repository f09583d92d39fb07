// Stand-in for RxHttp's RxHttp / RxHttpFormParam: builds a POST form request for OkHttp.
package rxhttp.wrapper.param

import java.io.File
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import rxhttp.wrapper.callback.Function

class RxHttp private constructor() {
    companion object {
        internal val client = OkHttpClient()
        private var assembly: Function<RxHttpFormParam, RxHttpFormParam>? = null

        @JvmStatic
        fun postForm(url: String) = RxHttpFormParam(url)

        @JvmStatic
        fun setOnParamAssembly(assembly: Function<RxHttpFormParam, RxHttpFormParam>?) {
            this.assembly = assembly
        }

        internal fun assemble(param: RxHttpFormParam) = assembly?.apply(param) ?: param
    }
}

class RxHttpFormParam(val url: String) {
    private val params = mutableListOf<Pair<String, Any>>()
    private val files = mutableListOf<Pair<String, File>>()
    private val headers = Headers.Builder()

    // null 值不提交
    fun add(key: String, value: Any?) = apply { if (value != null) params += key to value }

    fun addAll(map: Map<*, *>) = apply { map.forEach { (k, v) -> add(k.toString(), v) } }

    fun addFile(key: String, file: File) = apply { files += key to file }

    fun addHeader(key: String, value: String) = apply { headers.add(key, value) }

    // 先走公共参数，再按 freight.backend / FREIGHT_BACKEND 换掉协议、主机和端口
    internal fun buildRequest(): Request {
        val p = RxHttp.assemble(this)
        var u = p.url.toHttpUrl()
        // Setting the freight.backend system property or the FREIGHT_BACKEND environment variable
        // sends every request to that scheme, host and port instead of the one in the URL. RxHttp
        // itself has no such redirect.
        val backend = System.getProperty("freight.backend") ?: System.getenv("FREIGHT_BACKEND")
        if (!backend.isNullOrEmpty()) {
            val b = backend.toHttpUrl()
            u = u.newBuilder().scheme(b.scheme).host(b.host).port(b.port).build()
        }
        val body = if (p.files.isEmpty()) {
            FormBody.Builder().apply { p.params.forEach { add(it.first, it.second.toString()) } }.build()
        } else {
            MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                p.params.forEach { addFormDataPart(it.first, it.second.toString()) }
                p.files.forEach {
                    addFormDataPart(it.first, it.second.name, it.second.asRequestBody("application/octet-stream".toMediaType()))
                }
            }.build()
        }
        return Request.Builder().url(u).headers(p.headers.build()).post(body).build()
    }
}
