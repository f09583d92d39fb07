/*
 * Posts the phone and password as a form to the password-login address and parses the reply into
 * LoginData through ResponseParser, publishing it with postValueAndSuccess.
 */
package com.example.shentongcargogold.app.login

import androidx.lifecycle.rxLifeScope
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.parser.ResponseParser
import com.lxj.androidktx.livedata.StateLiveData
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class LoginViewModel : BaseViewModel() {
    var login = StateLiveData<LoginData>()

    //密码登录
    fun login(phone: String, password: String) {
        rxLifeScope.launch({
            login.postValueAndSuccess(
                RxHttp.postForm(Api.API_PASSWORD_LOGIN)
                    .add("phone", phone)
                    .add("password", password)
                    .toParser(object : ResponseParser<LoginData>() {})
                    .await()
            )
        }, {
            // Any exception thrown by the request or the parsing lands here and is passed to
            // assignment along with login.
            assignment(it, login)
        })
    }
}
