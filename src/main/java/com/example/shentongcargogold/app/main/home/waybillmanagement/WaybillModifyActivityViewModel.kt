/*
 * Sends form POSTs for the waybill edit screen and hands each reply to one matching StateLiveData
 * field, which the screen observes. Every method follows the same path: it builds a form with
 * RxHttp, parses the body with a ResponseParser subclass, awaits it inside rxLifeScope, and posts
 * the value with postValueAndSuccess. Any failure goes to BaseViewModel's assignment together with
 * that same field. The methods share no state except their own fields, so they can be called in
 * any order.
 */
package com.example.shentongcargogold.app.main.home.waybillmanagement

import androidx.lifecycle.rxLifeScope

import com.example.shentongcargogold.app.data.HistoryAddressData
import com.example.shentongcargogold.app.data.UsualAddressData
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.parser.ResponseParser
import com.example.shentongcargogold.utils.ObjectList
import com.lxj.androidktx.livedata.StateLiveData

import rxhttp.delay
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

class WaybillModifyActivityViewModel : BaseViewModel() {

    /**
     * Holds the history address list, which is requested as a single page of up to 1000 entries.
     */
    var orderHistoryAddress = StateLiveData<ObjectList<HistoryAddressData>>()
    var orderUsualAddress = StateLiveData<ObjectList<UsualAddressData>>()
    var ordermodify = StateLiveData<String>()
    var getStartLonLat = StateLiveData<List<String>>()
    var getEndLonLat = StateLiveData<List<String>>()

    /**
     * The page size is fixed at 1000, so one call with curPage 1 covers up to 1000 addresses; only
     * curPage comes from the caller.
     */
    fun orderHistoryAddress(url: String, curPage: Int) {
        rxLifeScope.launch({
            RxHttp.postForm(url)
                .add("curPage", curPage)
                .add("pageSize", 1000)
                .toParser(object : ResponseParser<ObjectList<HistoryAddressData>>() {})
                .await()
                .apply(orderHistoryAddress::postValueAndSuccess)
        }, {
            // The error is passed with the field the success value would have filled, so one
            // observer handles both outcomes.
            assignment(it, orderHistoryAddress)
        })
    }

    /**
     * The page size here is 10, so the caller must step curPage to reach entries beyond the first
     * ten.
     */
    fun orderUsualAddress(url: String, curPage: Int) {
        rxLifeScope.launch({
            RxHttp.postForm(url)
                .add("curPage", curPage)
                .add("pageSize", 10)
                .toParser(object : ResponseParser<ObjectList<UsualAddressData>>() {})
                .await()
                .apply(orderUsualAddress::postValueAndSuccess)
        }, {
            assignment(it, orderUsualAddress)
        })
    }

    /**
     * Every argument is sent as a form field of the same name, unchanged and unchecked. The
     * coordinates are strings, just like the start and end lookup results.
     */
    fun ordermodify(
        url: String,
        id: String,
        weight: String,
        stAmount: String,
        price: String,
        stTime: String,
        destTime: String,
        stpc: String,
        stcc: String,
        stcsc: String,
        stProvince: String,
        stCity: String,
        stArea: String,
        stAddress: String,
        destpc: String,
        destcc: String,
        destcsc: String,
        destProvince: String,
        destCity: String,
        destArea: String,
        destAddress: String,
        startLon: String,
        startLat: String,
        endLon: String,
        endLat: String

    ) {
        // The parsed reply is held back 500 ms by rxhttp's delay before it is awaited and posted
        // to ordermodify.
        rxLifeScope.launch({
            RxHttp.postForm(url)
                .add("id", id)
                .add("weight", weight)
                .add("stAmount", stAmount)
                .add("price", price)
                .add("stpc", stpc)
                .add("stcc", stcc)
                .add("stcsc", stcsc)
                .add("stAddress", stAddress)
                .add("stProvince", stProvince)
                .add("stCity", stCity)
                .add("stArea", stArea)
                .add("stTime", stTime)
                .add("destTime", destTime)
                .add("destpc", destpc)
                .add("destcc", destcc)
                .add("destcsc", destcsc)
                .add("destAddress", destAddress)
                .add("destProvince", destProvince)
                .add("destCity", destCity)
                .add("destArea", destArea)
                .add("startLon", startLon)
                .add("startLat", startLat)
                .add("endLon", endLon)
                .add("endLat", endLat)
                .toParser(object : ResponseParser<String>() {})
                .delay(500)
                .await()
                .apply(ordermodify::postValueAndSuccess)

        }, {
            assignment(it, ordermodify)
        })
    }

    /**
     * Start and end lookups post the same request shape to separate fields, so a reply for one
     * address never overwrites the other.
     */
    fun getStartLonLat(url: String, address: String) {
        rxLifeScope.launch({
            RxHttp.postForm(url)
                .add("address", address)
                .toParser(GetStartLonLatParser())
                .await()
                .apply(getStartLonLat::postValueAndSuccess)
        }, {
            assignment(it, getStartLonLat)
        })
    }

    /**
     * Matches getStartLonLat but fills getEndLonLat, using its own named parser.
     */
    fun getEndLonLat(url: String, address: String) {
        rxLifeScope.launch({
            RxHttp.postForm(url)
                .add("address", address)
                .toParser(GetEndLonLatParser())
                .await()
                .apply(getEndLonLat::postValueAndSuccess)
        }, {
            assignment(it, getEndLonLat)
        })
    }

}
