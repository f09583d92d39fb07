package com.example.shentongcargogold.base

import androidx.lifecycle.ViewModel
import com.lxj.androidktx.livedata.StateLiveData

open class BaseViewModel : ViewModel() {

    /**
     * A failed request: its message goes to errMsg before the Error state is posted, so observers
     * of the state read the new message.
     */
    fun <T : Any> assignment(error: Throwable, liveData: StateLiveData<T>) {
        liveData.errMsg = error.message ?: error.toString()
        liveData.state.postValue(StateLiveData.State.Error)
    }
}
