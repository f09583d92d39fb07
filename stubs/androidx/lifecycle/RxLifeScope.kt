// Stand-in for RxLife's coroutine scope (androidx.lifecycle.rxLifeScope), over viewModelScope.
package androidx.lifecycle

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

val ViewModel.rxLifeScope: RxLifeScope
    get() = RxLifeScope(viewModelScope)

/**
 * Its launch takes no onStart or onFinally callbacks, which RxLife's launch takes.
 */
class RxLifeScope(private val scope: CoroutineScope) {
    // 在 viewModelScope 里执行，ViewModel 清除时取消；异常交给 onError
    fun launch(block: suspend CoroutineScope.() -> Unit, onError: ((Throwable) -> Unit)? = null): Job =
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onError?.invoke(e)
            }
        }
}
