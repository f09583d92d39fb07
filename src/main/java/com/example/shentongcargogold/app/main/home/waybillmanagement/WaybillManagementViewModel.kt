/*
 * Sends the app's waybill and payment requests to the server and publishes each response to the
 * screen through LiveData. Each public method posts one form request with RxHttp and parses the
 * reply with a ResponseParser of the expected type. On success it calls postValueAndSuccess on the
 * StateLiveData field of the same name; on failure it passes the error and that field to the
 * inherited assignment. The fields are the only state the methods share, with one field per
 * operation, so an observer sees only the results of the call it watches. No method depends on
 * another having run first.
 */
package com.example.shentongcargogold.app.main.home.waybillmanagement

import androidx.lifecycle.rxLifeScope
import com.example.shentongcargogold.app.data.LoginData
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.app.data.WaybillModifyPaymentData
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.parser.ResponseParser
import com.example.shentongcargogold.utils.ObjectList
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lxj.androidktx.livedata.StateLiveData
import java.io.File
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class WaybillManagementViewModel:BaseViewModel() {

    /**
     * The property and the function below share the name getUserInfo, which Kotlin allows;
     * observers read the property and callers invoke the function.
     */
    var getUserInfo=StateLiveData<LoginData>()
    /**
     * Holds one page of the plain waybill list. Each call to orderList replaces the value, so
     * pages are not merged here.
     */
    var orderList=StateLiveData<ObjectList<WaybillManagementData>>()
    /**
     * Holds one page of the payment-filtered list and is kept apart from orderList so the two
     * lists can be observed separately.
     */
    var orderPayList=StateLiveData<ObjectList<WaybillManagementData>>()
    var orderClose=StateLiveData<String>()
    var orderBatchRG= StateLiveData<String>()
    var orderDel= StateLiveData<String>()
    var orderSubmitVerify= StateLiveData<String>()
    var orderRevoke= StateLiveData<String>()
    var orderPay= StateLiveData<String>()
    var directPay= StateLiveData<String>()
    var fenPay= StateLiveData<String>()
    /**
     * Holds the raw Gson objects. No model class is applied, so observers read the fields
     * themselves.
     */
    var fenPayDetail= StateLiveData<JsonObject>()
    var noPayeeList= StateLiveData<JsonArray>()
    /**
     * Holds the parsed reply from orderBatchPrePay, typed as WaybillModifyPaymentData.
     */
    var orderBatchPrePay= StateLiveData<WaybillModifyPaymentData>()
    var upLoadImg= StateLiveData<String>()
    var modifyReceiptUrl= StateLiveData<String>()


    /**
     * Unlike most methods here, the endpoint is fixed and the call takes no parameters.
     */
    fun getUserInfo(){
        // rxLifeScope ties the coroutine to this ViewModel's lifecycle. The first block runs the
        // request and the second receives any thrown error.
        rxLifeScope.launch({
            val result=RxHttp.postForm("http://company.cargo.example/company/user/info").
            toParser(object : ResponseParser<LoginData>() {}).await()
            getUserInfo.postValueAndSuccess(result)
        }, {
            // Network and parse errors both arrive here with the same LiveData that a success
            // would fill.
            assignment(it, getUserInfo)
        })
    }

    /**
     * The caller supplies the endpoint, so one method can serve several list screens that take the
     * same filters.
     */
    fun orderList(
        url:String,
        curPage:Int,
        state:String,
        name:String,
        phone:String,
        truckCode:String
    ){
        rxLifeScope.launch({

            // Page size is fixed at 10 and only curPage changes between calls. The name argument
            // is sent under the key driverName.
            val result=RxHttp.postForm(url).add("curPage",curPage).
            add("pageSize",10).add("state",state).add("driverName",name).
            add("phone",phone).add("truckCode",truckCode).
            toParser(object : ResponseParser<ObjectList<WaybillManagementData>>() {}).
            await()
            orderList.postValueAndSuccess(result)
        }, {
            assignment(it, orderList)
        })
    }

    /**
     * Sends the same filters as orderList plus payState and type, and puts the result in a
     * separate LiveData.
     */
    fun orderPayList(
        url:String,
        curPage:Int,
        state:String,
        payState:String,
        type:String,
        name:String,
        phone:String,
        truckCode:String
    ){
        rxLifeScope.launch({

            val result=RxHttp.postForm(url).add("curPage",curPage).
            add("pageSize",10).add("state",state).add("payState",payState).
            add("type",type).add("driverName",name).
            add("phone",phone).add("truckCode",truckCode).
            toParser(object : ResponseParser<ObjectList<WaybillManagementData>>() {}).
            await()
            orderPayList.postValueAndSuccess(result)
        }, {
            assignment(it, orderPayList)
        })
    }

    fun orderClose(
        url:String,
        id:String,
        state:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("id",id).
            add("state",state).
            toParser(object : ResponseParser<String>() {}).
            await()
            orderClose.postValueAndSuccess(result)
        }, {
            assignment(it, orderClose)
        })
    }


    /**
     * Several ids travel as one string in the ids field. The caller builds that string, and it is
     * not split or checked here.
     */
    fun orderBatchRG(
        url:String,
        ids:String,
        state:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("ids",ids).add("state",state).
            toParser(object : ResponseParser<String>() {}).
            await()
            orderBatchRG.postValueAndSuccess(result)
        }, {
            assignment(it, orderBatchRG)
        })
    }

    fun orderDel(
        url:String,
        id:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("id",id).
            toParser(object : ResponseParser<String>() {}).
            await()
            orderDel.postValueAndSuccess(result)
        }, {
            assignment(it, orderDel)
        })
    }


    fun orderSubmitVerify(
        url:String,
        id:String,
        state:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("id",id).
            add("state",state).
            toParser(object : ResponseParser<String>() {}).
            await()
            orderSubmitVerify.postValueAndSuccess(result)
        }, {
            assignment(it, orderSubmitVerify)
        })
    }

    /**
     * The wbArr value is passed through as given. The same field name is used by the pay and
     * pre-pay calls.
     */
    fun orderRevoke(
        url:String,
        wbArr:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("wbArr",wbArr).
            toParser(object : ResponseParser<String>() {}).
            await()
            orderRevoke.postValueAndSuccess(result)
        }, {
            assignment(it, orderRevoke)
        })
    }

    /**
     * Sends the same fields as directPay. The two calls differ only in the url the caller passes
     * and in the LiveData that receives the result.
     */
    fun orderPay(
        url:String,
        wbArr:String,
        name:String,
        mobile:String,
        idNo:String,
        pwd:String
    ){
        rxLifeScope.launch({
            // pwd is sent as a plain form field next to the payer's name, mobile and idNo.
            val result=RxHttp.postForm(url).add("wbArr",wbArr).
            add("name",name).
            add("mobile",mobile).
            add("idNo",idNo).
            add("pwd",pwd)
            .toParser(object : ResponseParser<String>() {}).
            await()
            orderPay.postValueAndSuccess(result)
        }, {
            assignment(it, orderPay)
        })
    }

    fun directPay(
        url:String,
        wbArr:String,
        name:String,
        mobile:String,
        idNo:String,
        pwd:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("wbArr",wbArr).
            add("name",name).
            add("mobile",mobile).
            add("idNo",idNo).
            add("pwd",pwd)
                .toParser(object : ResponseParser<String>() {}).
            await()
            directPay.postValueAndSuccess(result)
        }, {
            assignment(it, directPay)
        })
    }

    /**
     * Covers a single waybill, using wbId and an explicit money amount instead of a wbArr list.
     */
    fun fenPay(
        url:String,
        wbId:String,
        money:String,
        pwd:String,
        name:String,
        idNo:String,
        mobile:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("wbId",wbId).
            add("money",money).
            add("pwd",pwd).
            add("name",name).
            add("idNo",idNo)
            .add("mobile",mobile).
            toParser(object : ResponseParser<String>() {}).
            await()
            fenPay.postValueAndSuccess(result)
        }, {
            assignment(it, fenPay)
        })
    }


    /**
     * Sends no form fields, so anything the server needs must be in the url.
     */
    fun fenPayDetail(
        url:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).
            toParser(object : ResponseParser<JsonObject>() {}).
            await()
            fenPayDetail.postValueAndSuccess(result)
        }, {
            assignment(it, fenPayDetail)
        })
    }

    /**
     * The reply is parsed straight to a Gson JsonArray with no model type.
     */
    fun noPayeeList(
        url:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).
            toParser(object : ResponseParser<JsonArray>() {}).
            await()
            noPayeeList.postValueAndSuccess(result)
        }, {
            assignment(it, noPayeeList)
        })
    }


    fun orderBatchPrePay(
        url:String,
        wbArr:String
    ){
        rxLifeScope.launch({
            val result=RxHttp.postForm(url).add("wbArr",wbArr).
            toParser(object : ResponseParser<WaybillModifyPaymentData>() {}).
            await()
            orderBatchPrePay.postValueAndSuccess(result)
        }, {
            assignment(it, orderBatchPrePay)
        })
    }

    fun upLoadImg(
        path:String
    ){
        rxLifeScope.launch({
            // The category value is fixed at "7". The file at path goes under the part name file,
            // and File(path) does not check that the file exists before the request is sent.
            val result=RxHttp.postForm("http://company.cargo.example/company/upload/img").add("category","7").
            addFile("file",File(path)).
            toParser(object : ResponseParser<String>() {}).
            await()
            // The parsed string from the upload reply is published to upLoadImg.
            upLoadImg.postValueAndSuccess(result)
        }, {
            assignment(it, upLoadImg)
        })
    }

    fun modifyReceiptUrl(
        id:String,path:String
    ){
        rxLifeScope.launch({
            // The path argument is sent under the key url, together with the order id.
            val result=RxHttp.postForm("http://company.cargo.example/company/order/modifyReceiptUrl").add("id",id).
            add("url",path).
            toParser(object : ResponseParser<String>() {}).
            await()
            modifyReceiptUrl.postValueAndSuccess(result)
        }, {
            assignment(it, modifyReceiptUrl)
        })
    }


}
