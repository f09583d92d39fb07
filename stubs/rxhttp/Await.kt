// Stand-in for RxHttp's coroutine extensions toParser / delay / await.
package rxhttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpFormParam
import rxhttp.wrapper.parse.Parser

interface IAwait<T> {
    suspend fun await(): T
}

fun <T> RxHttpFormParam.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = withContext(Dispatchers.IO) {
        // The request runs as a blocking execute() on the IO dispatcher, so cancelling the
        // coroutine does not cancel the HTTP call, unlike RxHttp, whose await enqueues the call
        // and cancels it along with the coroutine.
        RxHttp.client.newCall(buildRequest()).execute().use { parser.onParse(it) }
    }
}

// 结果延迟 millis 毫秒再返回
fun <T> IAwait<T>.delay(millis: Long): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = this@delay.await().also { kotlinx.coroutines.delay(millis) }
}
