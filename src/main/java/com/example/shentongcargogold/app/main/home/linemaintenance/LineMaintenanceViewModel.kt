/*
 * Sends the company's line-list and contact (shipper and consignee) requests to the server as form
 * posts and publishes each outcome to a matching StateLiveData field. Each method launches a
 * coroutine in rxLifeScope, awaits a ResponseParser result, and passes it to postValueAndSuccess
 * on its own field. Any failure goes to assignment with that same field, so one observer sees both
 * results. The methods share no state and need no call order.
 */
package com.example.shentongcargogold.app.main.home.linemaintenance

import androidx.lifecycle.rxLifeScope
import com.example.shentongcargogold.app.data.LineListData
import com.example.shentongcargogold.app.data.ReliverAndReceivingData
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.parser.ResponseParser
import com.example.shentongcargogold.utils.ObjectList
import com.lxj.androidktx.livedata.StateLiveData
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class LineMaintenanceViewModel : BaseViewModel() {
    /**
     * Each field pairs with the method of the same name, which Kotlin allows because properties
     * and functions are resolved separately. Calling that method is the only way the field gets a
     * value here.
     */
    var lineGetList = StateLiveData<ObjectList<LineListData>>()
    var lineDel = StateLiveData<String>()
    var getList = StateLiveData<ObjectList<ReliverAndReceivingData>>()
    var add = StateLiveData<String>()
    var upDate = StateLiveData<String>()
    var del = StateLiveData<String>()
    var setDefault = StateLiveData<String>()

    //线路列表
    fun lineGetList(curPage: Int) {
        rxLifeScope.launch({
            // The caller chooses the page through curPage, while the page size is fixed at 10 for
            // this list.
            val data = RxHttp.postForm("https://api.example/company/line/getList")
                .add("curPage", curPage)
                .add("pageSize", 10)
                .toParser(object : ResponseParser<ObjectList<LineListData>>() {})
                .await()
            lineGetList.postValueAndSuccess(data)
        }, {
            // The error branch passes the same live data used for success, so this field reports
            // both success and failure.
            assignment(it, lineGetList)
        })

    }

    //线路删除
    fun lineDel(id: String) {
        rxLifeScope.launch({
            // The record is chosen by id alone, and the server's reply is published as a plain
            // string.
            val data = RxHttp.postForm("https://api.example/company/line/del")
                .add("id", id)
                .toParser(object : ResponseParser<String>() {})
                .await()
            lineDel.postValueAndSuccess(data)
        }, {
            assignment(it, lineDel)
        })

    }

    //企业管理托运人、收货人列表
    fun getList(curPage: Int) {
        rxLifeScope.launch({
            // This uses the same paging parameters as the line list, with the page size again
            // fixed at 10.
            val data = RxHttp.postForm("https://api.example/company/deliverer/list")
                .add("curPage", curPage)
                .add("pageSize", 10)
                .toParser(object : ResponseParser<ObjectList<ReliverAndReceivingData>>() {})
                .await()
            getList.postValueAndSuccess(data)
        }, {
            assignment(it, getList)
        })
    }

    //企业管理托运人、收货人添加
    fun add(category: String, name: String, phone: String, idNo: String, isDefault: String) {
        rxLifeScope.launch({
            // isDefault is sent as a string, exactly as the caller passes it.
            val data = RxHttp.postForm("https://api.example/company/deliverer/add")
                .add("category", category)
                .add("name", name)
                .add("phone", phone)
                .add("idNo", idNo)
                .add("isDefault", isDefault)
                .toParser(object : ResponseParser<String>() {})
                .await()
            add.postValueAndSuccess(data)
        }, {
            assignment(it, add)
        })

    }

    //企业管理托运人、收货人更新
    fun upDate(
        id: String,
        category: String,
        name: String,
        phone: String,
        idNo: String,
        isDefault: String
    ) {
        rxLifeScope.launch({
            // This is the same form as add, plus the id of the record to change.
            val data = RxHttp.postForm("https://api.example/company/deliverer/update")
                .add("id", id)
                .add("category", category)
                .add("name", name)
                .add("phone", phone)
                .add("idNo", idNo)
                .add("isDefault", isDefault)
                .toParser(object : ResponseParser<String>() {})
                .await()
            upDate.postValueAndSuccess(data)
        }, {
            assignment(it, upDate)
        })

    }

    //企业管理托运人、收货人删除
    fun del(id: String) {
        rxLifeScope.launch({
            val data = RxHttp.postForm("https://api.example/company/deliverer/del")
                .add("id", id)
                .toParser(object : ResponseParser<String>() {})
                .await()
            del.postValueAndSuccess(data)
        }, {
            assignment(it, del)
        })

    }

    //企业管理托运人、收货人设置默认联系人
    fun setDefault(id: String) {
        rxLifeScope.launch({
            // Only the id is sent.
            val data = RxHttp.postForm("https://api.example/company/deliverer/setDefault")
                .add("id", id)
                .toParser(object : ResponseParser<String>() {})
                .await()
            setDefault.postValueAndSuccess(data)
        }, {
            assignment(it, setDefault)
        })

    }


}
