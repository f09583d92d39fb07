package com.example.shentongcargogold.app.data

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The application-wide view model: the signed-in user, the region list and the company information
 * being edited.
 */
class GlobalInfo : ViewModel() {
    val userInfo = MutableLiveData<LoginData>()
    val provinceInfo = MutableLiveData<List<ProvinceInfo>>()
    val informationMaintainData = MutableLiveData<InformationMaintainData>()
}
