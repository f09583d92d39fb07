// Stand-in for RxHttp's rxhttp.wrapper.callback.Function (written from this project's callers).
package rxhttp.wrapper.callback

fun interface Function<T, R> {
    fun apply(t: T): R
}
