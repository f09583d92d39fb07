/*
 * Backs the main screen with three requests: the region tree, the newest release and the release
 * download. Each request runs in rxLifeScope and posts its result through postValueAndSuccess on
 * its own StateLiveData. Errors go to assignment together with that live data. regionJson also
 * copies the regions into the shared GlobalInfo, and download takes the url that VersionObserver
 * reads from the version reply.
 */
package com.example.shentongcargogold.app.main

import androidx.lifecycle.rxLifeScope
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.data.GlobalInfo
import com.example.shentongcargogold.app.data.ProvinceInfo
import com.example.shentongcargogold.base.BaseViewModel
import com.example.shentongcargogold.base.MyApp
import com.example.shentongcargogold.parser.ResponseParser
import com.google.gson.JsonObject
import com.lxj.androidktx.livedata.StateLiveData
import java.io.File
import okhttp3.Response
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.Parser

class MainViewModel : BaseViewModel() {
    var region = StateLiveData<List<ProvinceInfo>>()
    // versionCode, versionName, url and content of the newest release
    var version = StateLiveData<JsonObject>()
    // the path of the downloaded release
    var down = StateLiveData<String>()

    /**
     * Fills the shared region list that the address pickers read.
     */
    fun regionJson(globalInfo: GlobalInfo) {
        rxLifeScope.launch({
            val data = RxHttp.postForm(Api.API_REGION_JSON)
                .toParser(object : ResponseParser<List<ProvinceInfo>>() {})
                .await()
            // GlobalInfo.provinceInfo receives the same list as region, so screens holding the
            // shared view model can read it as well.
            globalInfo.provinceInfo.postValue(data)
            region.postValueAndSuccess(data)
        }, {
            assignment(it, region)
        })
    }

    fun version() {
        rxLifeScope.launch({
            version.postValueAndSuccess(
                RxHttp.postForm(Api.API_VERSION)
                    .toParser(object : ResponseParser<JsonObject>() {})
                    .await()
            )
        }, {
            assignment(it, version)
        })
    }

    /**
     * Writes the reply body to the cache folder and posts the file's path.
     */
    fun download(url: String) {
        rxLifeScope.launch({
            // The file name in the cache folder is fixed, so each download overwrites the previous
            // update file.
            val file = File(MyApp.context.cacheDir, "update.apk")
            down.postValueAndSuccess(
                RxHttp.postForm(url).toParser(object : Parser<String> {
                    override fun onParse(response: Response): String {
                        // A reply outside 200–299 throws here, which sends the failure to
                        // assignment and posts no path.
                        if (!response.isSuccessful) throw java.io.IOException("下载失败")
                        response.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                        return file.absolutePath
                    }
                }).await()
            )
        }, {
            assignment(it, down)
        })
    }
}
