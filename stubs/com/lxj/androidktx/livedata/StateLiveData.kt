// Stand-in for AndroidKTX's StateLiveData: a MutableLiveData with a request state and error text.
package com.lxj.androidktx.livedata

import androidx.lifecycle.MutableLiveData

class StateLiveData<T> : MutableLiveData<T>() {
    enum class State { Idle, Loading, Success, Error, Empty }

    val state = MutableLiveData(State.Idle)
    var errMsg: String = ""

    fun postValueAndSuccess(v: T) {
        postValue(v)
        state.postValue(State.Success)
    }
}
