/*
 * Holds three StateLiveData results, each filled by a form POST request: the company info lookup,
 * the company info change and the default shipper/carrier combination list. Each method launches a
 * coroutine tied to the ViewModel's rxLifeScope, awaits the parsed body and posts it with a
 * success state. Any failure is passed, together with the same LiveData, to the base class's
 * assignment.
 */
package com.example.shentongcargogold.app.main.home.information

import androidx.lifecycle.rxLifeScope
import com.example.shentongcargogold.app.data.InformationMaintainData
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.parser.ResponseParser
import com.lxj.androidktx.livedata.StateLiveData
import rxhttp.delay
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class InformationMaintainViewModel : BaseViewModel() {
    var companyInfo: StateLiveData<InformationMaintainData> = StateLiveData()
    var companyModifyInfo: StateLiveData<String> = StateLiveData()

    var getDefaultList: StateLiveData<List<String>> = StateLiveData()


    /**
     * 公司信息查询
     */
    fun companyInfo() {
        rxLifeScope.launch({
            val toParser = RxHttp.postForm("https://company.example/company/company/info")
                .toParser(object : ResponseParser<InformationMaintainData>() {})
            val data = toParser.await()
            companyInfo.postValueAndSuccess(data)
        }, {
            assignment(it, companyInfo)
        })
    }

    /**
     * 公司信息修改
     */
    fun companyModifyInfo(data: Map<*, *>) {
        rxLifeScope.launch({
            val toParser = RxHttp.postForm("https://company.example/company/company/modifyInfo")
                .addAll(data)
                .toParser(object : ResponseParser<String>() {})
            // The response is held back 500 ms before await returns. This inner data shadows the
            // map parameter.
            val data = toParser.delay(500).await()
            companyModifyInfo.postValueAndSuccess(data)
        }, {
            assignment(it, companyModifyInfo)
        })
    }


    //默认托运人、承运人组合查询
    fun getDefaultList() {
        rxLifeScope.launch({
            val toParser = RxHttp.postForm("https://company.example/company/deliverer/getDefault")
                .toParser(GetDefaultListParser())
            val data = toParser.await()
            getDefaultList.postValueAndSuccess(data)
        }, {
            assignment(it, getDefaultList)
        })
    }

}
