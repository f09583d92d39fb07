package com.example.shentongcargogold.app.main

import android.widget.Toast
import androidx.lifecycle.Observer
import com.example.shentongcargogold.base.MyApp
import com.lxj.androidktx.livedata.StateLiveData.State

/**
 * Tells the user when the update could not be downloaded.
 */
object DownStateObserver : Observer<State?> {
    override fun onChanged(state: State?) {
        if (state == State.Error) {
            Toast.makeText(MyApp.context, "下载失败", Toast.LENGTH_SHORT).show()
        }
    }
}
