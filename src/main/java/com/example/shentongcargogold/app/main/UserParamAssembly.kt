/*
 * Adds a "token" header to each form request, using the user's token, or an empty string when
 * userInfo is null.
 */
package com.example.shentongcargogold.app.main

import com.example.shentongcargogold.app.data.LoginData
import rxhttp.wrapper.callback.Function
import rxhttp.wrapper.param.RxHttpFormParam

/**
 * Puts the signed-in user's token on every request.
 */
class UserParamAssembly(private val userInfo: LoginData?) : Function<RxHttpFormParam, RxHttpFormParam> {
    override fun apply(t: RxHttpFormParam): RxHttpFormParam = t.addHeader("token", userInfo?.token ?: "")
}
