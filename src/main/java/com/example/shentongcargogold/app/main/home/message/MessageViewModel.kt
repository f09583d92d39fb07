/*
 * Fetches messages one page at a time for a given type, and marks messages as read. Each request
 * posts its parsed reply to its own StateLiveData and passes errors to assignment.
 */
package com.example.shentongcargogold.app.main.home.message

import androidx.lifecycle.rxLifeScope
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.data.MessageListData
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.parser.ResponseParser
import com.example.shentongcargogold.utils.ObjectList
import com.lxj.androidktx.livedata.StateLiveData
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class MessageViewModel : BaseViewModel() {

    var messageGetList = StateLiveData<ObjectList<MessageListData>>()
    var messageRed = StateLiveData<String>()

    //消息列表 type 1 业务 2 结算
    fun messageGetList(type: String, curPage: Int) {
        rxLifeScope.launch({
            // curPage is sent as given; nothing here checks it against a page count.
            val data = RxHttp.postForm(Api.API_MESSAGE_GETLIST)
                .add("type", type)
                .add("curPage", curPage)
                .add("pageSize", 10)
                .toParser(object : ResponseParser<ObjectList<MessageListData>>() {})
                .await()
            messageGetList.postValueAndSuccess(data)
        }, {
            assignment(it, messageGetList)
        })
    }

    //消息已读，ids 以逗号分隔
    fun messageRed(ids: String) {
        rxLifeScope.launch({
            val data = RxHttp.postForm(Api.API_MESSAGE_ISREAD)
                .add("ids", ids)
                .toParser(object : ResponseParser<String>() {})
                .await()
            // The reply is parsed as a plain String and posted unchanged.
            messageRed.postValueAndSuccess(data)
        }, {
            assignment(it, messageRed)
        })
    }
}
