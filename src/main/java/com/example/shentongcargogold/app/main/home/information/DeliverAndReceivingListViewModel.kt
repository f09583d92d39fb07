/*
 * Keeps a list of delivery and receiving contacts in step with the server and exposes each
 * request's outcome through its own StateLiveData for the screen to observe. Every method follows
 * the same path: it launches a coroutine in rxLifeScope, sends one form POST with RxHttp, parses
 * the reply with a ResponseParser of the expected type and publishes the value with
 * postValueAndSuccess. If the request or parsing throws, the error block passes the throwable and
 * that same live data to assignment from BaseViewModel. No method reloads the list itself, so the
 * list changes only when getList is called again.
 */
package com.example.shentongcargogold.app.main.home.information

import androidx.lifecycle.rxLifeScope
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.parser.ResponseParser
import com.example.shentongcargogold.utils.ObjectList
import com.lxj.androidktx.livedata.StateLiveData
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class DeliverAndReceivingListViewModel: BaseViewModel() {
    /**
     * Shares its name with the getList method; Kotlin allows this, and inside that method getList
     * refers to this property.
     */
    var getList = StateLiveData<ObjectList<ReliverAndReceivingData>>()

    var add = StateLiveData<String>()
    var upDate = StateLiveData<String>()

    var del = StateLiveData<String>()
    var setDefault = StateLiveData<String>()

    fun getList(curPage: Int, category: String){
        rxLifeScope.launch({
            // The page size is fixed at 20, so callers choose only curPage and category.
            getList.postValueAndSuccess(
                RxHttp.postForm("https://company.cargo.example/company/deliverer/list")
                    .add("category", category)
                    .add("curPage", curPage)
                    .add("pageSize", 20)
                    .toParser(object : ResponseParser<ObjectList<ReliverAndReceivingData>>() {})
                    .await()
            )
        }, {
            assignment(it, getList)
        })
    }

    /**
     * isDefault is sent as the string given, with no conversion or check.
     */
    fun add(category: String, name: String, phone: String, idNo: String, isDefault: String){
        rxLifeScope.launch({
            add.postValueAndSuccess(
                RxHttp.postForm("https://company.cargo.example/company/deliverer/add")
                    .add("category", category)
                    .add("name", name)
                    .add("phone", phone)
                    .add("idNo", idNo)
                    .add("isDefault", isDefault)
                    .toParser(object : ResponseParser<String>() {})
                    .await()
            )
        }, {
            assignment(it, add)
        })
    }

    /**
     * Sends the same fields as add, plus id to select the entry to change.
     */
    fun upDate(id: String, category: String, name: String, phone: String, idNo: String, isDefault: String){
        rxLifeScope.launch({
            upDate.postValueAndSuccess(
                RxHttp.postForm("https://company.cargo.example/company/deliverer/update")
                    .add("id", id)
                    .add("category", category)
                    .add("name", name)
                    .add("phone", phone)
                    .add("idNo", idNo)
                    .add("isDefault", isDefault)
                    .toParser(object : ResponseParser<String>() {})
                    .await()
            )
        }, {
            assignment(it, upDate)
        })
    }

    /**
     * Only the id is sent; the reply is parsed as a String.
     */
    fun del(id: String){
        rxLifeScope.launch({
            del.postValueAndSuccess(
                RxHttp.postForm("https://company.cargo.example/company/deliverer/del")
                    .add("id", id)
                    .toParser(object : ResponseParser<String>() {})
                    .await()
            )
        }, {
            assignment(it, del)
        })
    }

    /**
     * The reply is a String, not an updated list.
     */
    fun setDefault(id: String){
        rxLifeScope.launch({
            setDefault.postValueAndSuccess(
                RxHttp.postForm("https://company.cargo.example/company/deliverer/setDefault")
                    .add("id", id)
                    .toParser(object : ResponseParser<String>() {})
                    .await()
            )
        }, {
            assignment(it, setDefault)
        })
    }
}
