/*
 * Edits one waybill that arrives as JSON in the "data" extra. Start and end are mutable Address
 * objects that the pickers change in place. chooseAddress offers saved history and frequent-line
 * addresses, and chooseArea walks through province, city and area sheets. Submitting chains three
 * requests through observers: the start geocode triggers the end geocode, which then triggers
 * ordermodify with both coordinate pairs.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.data.HistoryAddressData
import com.example.shentongcargogold.app.data.UsualAddressData
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillModifyActivityViewModel
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.getTextZ
import com.google.gson.Gson
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.livedata.StateLiveData.State
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet
import kotlinx.android.synthetic.main.activity_waybill_modify.*
import java.text.DecimalFormat

/**
 * 修改运单：可改数量、运费、起止地址；提交时先取起点、终点经纬度，再提交修改
 */
class WaybillModifyActivity : BaseActivity<WaybillModifyActivityViewModel>() {

    /**省市区及编码、详细地址*/
    class Address(
        var province: String, var city: String, var area: String,
        var pc: String, var cc: String, var ac: String, var address: String
    )

    /**
     * Parsed from the "data" extra in initData; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: WaybillManagementData
    lateinit var start: Address
    lateinit var end: Address
    /**
     * Filled from page 1 of the history and frequent-line replies. Until they arrive both are
     * empty, and chooseAddress shows "暂无地址".
     */
    var history = mutableListOf<HistoryAddressData>()
    var usual = mutableListOf<UsualAddressData>()
    /**
     * Set by the geocode observers from the first two items of each reply, longitude then
     * latitude.
     */
    var startLon = ""
    var startLat = ""
    var endLon = ""
    var endLat = ""

    override fun initVM(): WaybillModifyActivityViewModel = getVM(WaybillModifyActivityViewModel::class.java)

    override fun getLayoutResId(): Int = R.layout.activity_waybill_modify

    override fun initView() {
        setTitle("修改运单")
    }

    override fun initData() {
        data = Gson().fromJson(intent.getStringExtra("data"), WaybillManagementData::class.java)
        start = Address(data.stProvince, data.stCity, data.stArea, data.stpc, data.stcc, data.stcsc, data.stAddress)
        end = Address(data.destProvince, data.destCity, data.destArea, data.destpc, data.destcc, data.destcsc, data.destAddress)
        tv_order_number.text = data.sno
        et_st_amount.setText(data.stAmount)
        // The price is shown with two decimals, e.g. 12.5 becomes "12.50".
        et_price.setText(DecimalFormat("0.00").format(data.price))
        showAddress(start, tv_start_area, et_start_address)
        showAddress(end, tv_end_area, et_end_address)
        // Only page 1 of each address list is requested.
        mViewModel.orderHistoryAddress(Api.API_HISTORY_ADDRESS, 1)
        mViewModel.orderUsualAddress(Api.API_USUAL_ADDRESS, 1)
    }

    private fun showAddress(address: Address, area: TextView, detail: TextView) {
        area.text = "${address.province} ${address.city} ${address.area}"
        detail.text = address.address
    }

    /**历史地址与常用线路（起点取 st*，终点取 dest*）合在一个列表里选择*/
    private fun chooseAddress(isStart: Boolean) {
        // History entries come first, then one entry per frequent line. For a start pick with 2
        // history items and 3 lines, positions 2 to 4 are line starts.
        val list = mutableListOf<Address>()
        for (i in history) {
            list.add(Address(i.province, i.city, i.area, i.pc, i.cc, i.ac, i.address))
        }
        for (i in usual) {
            if (isStart) {
                list.add(Address(i.stProvince, i.stCity, i.stArea, i.stProvinceCode, i.stCityCode, i.stAreaCode, i.stAddress))
            } else {
                list.add(Address(i.destProvince, i.destCity, i.destArea, i.destProvinceCode, i.destCityCode, i.destAreaCode, i.destAddress))
            }
        }
        if (list.isEmpty()) {
            toast("暂无地址")
            return
        }
        // Labels join province, city, area and address with no spaces. The tapped position indexes
        // back into list.
        sheet(list.map { "${it.province}${it.city}${it.area}${it.address}" }) {
            if (isStart) {
                // The picked Address object is used directly, so later area edits change that same
                // object.
                start = list[it]
                showAddress(start, tv_start_area, et_start_address)
            } else {
                end = list[it]
                showAddress(end, tv_end_area, et_end_address)
            }
        }
    }

    /**省、市、区依次选择，地区列表来自 initPickView*/
    private fun chooseArea(isStart: Boolean, area: TextView) {
        if (mProvince.isEmpty()) initPickView()
        // Each sheet opens from the previous pick. mCity is indexed by province, and mArea by
        // province and then city; e.g. p=2, c=0 lists mArea[2][0].
        sheet(mProvince.map { it.name }) { p ->
            sheet(mCity[p].map { it.name }) { c ->
                sheet(mArea[p][c].map { it.name }) { a ->
                    val address = if (isStart) start else end
                    address.province = mProvince[p].name
                    address.pc = mProvince[p].code
                    address.city = mCity[p][c].name
                    address.cc = mCity[p][c].code
                    address.area = mArea[p][c][a].name
                    address.ac = mArea[p][c][a].code
                    area.text = "${address.province} ${address.city} ${address.area}"
                }
            }
        }
    }

    private fun sheet(items: List<String>, picked: (Int) -> Unit) {
        val builder = BottomSheet.BottomListSheetBuilder(this)
        for (i in items) {
            builder.addItem(i)
        }
        builder.setIsCenter(true)
            .setOnSheetItemClickListener(object : BottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: BottomSheet, itemView: View, position: Int, tag: String?) {
                    // The sheet is dismissed before picked runs, and picked may open the next
                    // sheet.
                    dialog.dismiss()
                    picked(position)
                }
            })
            .build()
            .show()
    }

    override fun initListener() {
        tv_start_choose.setOnClickListener { chooseAddress(true) }
        tv_end_choose.setOnClickListener { chooseAddress(false) }
        tv_start_area.setOnClickListener { chooseArea(true, tv_start_area) }
        tv_end_area.setOnClickListener { chooseArea(false, tv_end_area) }
        bt_sure.setOnClickListener {
            // All four fields must be non-empty; the area codes are not checked.
            if (et_st_amount.getTextZ().isEmpty() || et_price.getTextZ().isEmpty()
                || et_start_address.getTextZ().isEmpty() || et_end_address.getTextZ().isEmpty()
            ) {
                toast("内容不能为空")
                return@setOnClickListener
            }
            // Typed detail addresses replace the picked ones just before geocoding.
            start.address = et_start_address.getTextZ()
            end.address = et_end_address.getTextZ()
            mLoadingDiaog.show()
            // 起点坐标 -> 终点坐标 -> 提交修改
            mViewModel.getStartLonLat(Api.API_LON_LAT, fullAddress(start))
        }
    }

    /**
     * The parts are joined without separators, e.g. province, city, area and street run together.
     */
    private fun fullAddress(address: Address) =
        address.province + address.city + address.area + address.address

    override fun startObserve() {
        mViewModel.orderHistoryAddress.observe(this, Observer {
            // Each reply replaces the list rather than adding to it.
            history = it.content
        })
        mViewModel.orderUsualAddress.observe(this, Observer {
            usual = it.content
        })
        mViewModel.getStartLonLat.observe(this, Observer {
            startLon = it[0]
            startLat = it[1]
            // The end lookup starts only after the start coordinates arrive, so both pairs are set
            // before ordermodify runs.
            mViewModel.getEndLonLat(Api.API_LON_LAT, fullAddress(end))
        })
        mViewModel.getEndLonLat.observe(this, Observer {
            endLon = it[0]
            endLat = it[1]
            // Sends the waybill id, the amount and price fields, the original stTime and destTime,
            // both addresses with their codes, and the four coordinates.
            mViewModel.ordermodify(
                Api.API_ORDER_MODIFY, data.id, et_st_amount.getTextZ(), et_st_amount.getTextZ(),
                et_price.getTextZ(), data.stTime, data.destTime,
                start.pc, start.cc, start.ac, start.province, start.city, start.area, start.address,
                end.pc, end.cc, end.ac, end.province, end.city, end.area, end.address,
                startLon, startLat, endLon, endLat
            )
        })
        mViewModel.ordermodify.observe(this, Observer {
            toast("修改成功")
            // RESULT_OK tells the screen that started this one for a result that the waybill was
            // changed.
            setResult(Activity.RESULT_OK)
            finish()
        })
        // Geocode errors or empty replies close the loading dialog here.
        mViewModel.getStartLonLat.state.observe(this, stopOnError(mViewModel.getStartLonLat))
        mViewModel.getEndLonLat.state.observe(this, stopOnError(mViewModel.getEndLonLat))
        mViewModel.ordermodify.state.observe(this, Observer {
            mLoadingDiaog.dismiss()
            observer(mViewModel.ordermodify)
        })
        mViewModel.orderHistoryAddress.state.observe(this, getObserver(mViewModel.orderHistoryAddress))
        mViewModel.orderUsualAddress.state.observe(this, getObserver(mViewModel.orderUsualAddress))
    }

    /**
     * Closes the loading dialog on an Error or Empty state, then passes the live data to observer
     * on every state.
     */
    private fun <T : Any> stopOnError(liveData: StateLiveData<T>) = Observer<State?> {
        if (it == State.Error || it == State.Empty) {
            mLoadingDiaog.dismiss()
        }
        observer(liveData)
    }
}
