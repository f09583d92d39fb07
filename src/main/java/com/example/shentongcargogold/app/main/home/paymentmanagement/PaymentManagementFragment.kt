/*
 * Shows one page of waybills filtered by a status value, with paging, pull-to-refresh, search, row
 * checkboxes with a running total, and per-row actions that depend on that status, plus a receipt
 * image upload. List requests go out from initData, the refresh and load-more listeners and
 * search. The observers in startObserve then fill mData, which the adapter draws. Each delete,
 * submit or revoke that succeeds calls initData again, so the list reloads from page 1. initView
 * must run before initData and initListener, since they use mAdapter and the dialogs it creates.
 * mFilePath and mPosition carry the upload from the dialog through to the observers.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.Api
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.app.main.home.paymentmanagement.adapter.PaymentManagementAdapter
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementViewModel
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillModifyListPaymentActivity
import com.example.shentongcargogold.base.BaseFragment
import com.example.shentongcargogold.base.formatDouble2
import com.example.shentongcargogold.base.checkPhone
import com.example.shentongcargogold.base.isChineses
import com.example.shentongcargogold.base.loadImage
import com.example.shentongcargogold.picture.GlideEngine
import com.example.shentongcargogold.utils.ArithUtils
import com.google.gson.Gson
import com.lxj.androidktx.core.getVM
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog
import kotlinx.android.synthetic.main.fragment_payment_management.*
import java.util.ArrayList

/**
 * url is the endpoint passed to the list requests, and state picks both the request and which
 * buttons and row actions apply. payState and type are sent only with the pay list. name, phone
 * and truckCode are the search filters that search() overwrites.
 */
class PaymentManagementFragment(
    var url: String,
    var type: String,
    var payState: String,
    var state: String,
    var name: String,
    var phone: String,
    var truckCode: String
) : BaseFragment<WaybillManagementViewModel>(), PaymentManagementActivity.searchAndRefresh,
    PayModelFragment.searchAndRefresh, PaymentManagementAdapter.checkBoxChangeListener {
    // A page that the system recreates comes back through this constructor; onCreate restores the
    // fields that the list requests use.
    constructor() : this("", "", "", "", "", "", "")

    /**
     * Built in initView around mData, with this fragment as its checkbox listener, so row toggles
     * reach onCheckedChange.
     */
    lateinit var mAdapter: PaymentManagementAdapter
    /**
     * The list observers clear this on page 1 and append on later pages. Item click, waybill
     * modify and the payment-list jump read rows from here by adapter position.
     */
    var mData: MutableList<WaybillManagementData> = mutableListOf()

    /*底部弹框*/
    lateinit var mBottomDialog: BottomSheet

    /**
     * Local path of the image picked for upload; an empty value means nothing is picked, and the
     * confirm button refuses to upload it.
     */
    var mFilePath: String = ""

    /*打开相册的imgView对象*/
    lateinit var mLoadImage: ImageView

    /*打开相册的弹框*/
    lateinit var mUpLoadDialog: MaterialDialog

    /*上传回单的条目位置*/
    var mPosition = 0

    /**
     * Stores the seven constructor fields in a fixed order that onCreate reads back by index.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray("fields", arrayOf(url, type, payState, state, name, phone, truckCode))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only when the page is restored; each index here must match the array order written
        // in onSaveInstanceState.
        savedInstanceState?.getStringArray("fields")?.let {
            url = it[0]; type = it[1]; payState = it[2]; state = it[3]; name = it[4]; phone = it[5]; truckCode = it[6]
        }
    }

    override fun initVM(): WaybillManagementViewModel =
        getVM(WaybillManagementViewModel::class.java)

    override fun initView() {
        mAdapter = PaymentManagementAdapter(mData, mShareViewModel, state,this)
        rv_account_detailed.layoutManager= LinearLayoutManager(activity)
        rv_account_detailed.adapter = mAdapter

        // Sheet positions are 0 for the camera, 1 for the gallery and 2 for cancel.
        mBottomDialog = BottomSheet.BottomListSheetBuilder(activity)
            .addItem("拍照")
            .addItem("去相册选择")
            .addItem("取消")
            .setIsCenter(true)
            .setOnSheetItemClickListener(object : BottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: BottomSheet, itemView: View, position: Int, tag: String?) {
                    dialog.dismiss()
                    // 选图结果：优先取压缩路径，其次裁剪路径，否则原图路径
                    val callback = object : OnResultCallbackListener<LocalMedia> {
                        // Only result[0] is read, since at most one image is expected from either
                        // picker.
                        override fun onResult(result: List<LocalMedia>) {
                            mFilePath = when {
                                result[0].isCompressed -> result[0].compressPath
                                result[0].isCut -> result[0].cutPath
                                else -> result[0].realPath
                            }
                            // Shows the picked image inside the upload dialog, with the upload
                            // placeholder as the fallback image.
                            mLoadImage.loadImage(mFilePath, R.mipmap.upload_receipt)
                        }

                        override fun onCancel() {
                        }
                    }
                    // Position 2 (cancel) matches no branch, so no picker opens.
                    when (position) {
                        0 -> PictureSelector.create(this@PaymentManagementFragment)
                            .openCamera(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .forResult(callback)
                        1 -> PictureSelector.create(this@PaymentManagementFragment)
                            .openGallery(PictureMimeType.ofImage())
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .maxSelectNum(1)
                            .forResult(callback)
                    }
                    // Reopens the upload dialog for every sheet choice, cancel included, so the
                    // user lands back on it.
                    mUpLoadDialog.show()
                }
            })
            .build()

        val contentView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_waybill_management_up_load, null)
        // Tapping the image closes the upload dialog and opens the source sheet; the sheet's click
        // handler reopens the dialog.
        mLoadImage = contentView.findViewById<ImageView>(R.id.content)

        mLoadImage.setOnClickListener {
            mUpLoadDialog.dismiss()
            mBottomDialog.show()
        }

        // The sheet listener reaches mUpLoadDialog only when clicked, so building the dialog after
        // the sheet still sets it before first use.
        mUpLoadDialog = MaterialDialog.Builder(activity!!)
            .customView(contentView, false)
            .positiveText("确认")
            .negativeText("取消")
            .onPositive { dialog, which ->
                if (mFilePath.isEmpty()) {
                    toast("请选择图片")
                    return@onPositive
                }
                // Only uploads the file; the upLoadImg observer then attaches the returned value
                // to the row at mPosition.
                mViewModel.upLoadImg(mFilePath)
            }.onNegative { dialog, which ->
                mFilePath=""
                mLoadImage.loadImage(mFilePath,R.mipmap.upload_receipt)
                dialog.dismiss()
            }
            .build()
    }

    /**
     * Always restarts at page 1; the following observer clears mData before adding the new rows.
     */
    override fun initData() {
        mPage=1
        if(state=="4"){
            mViewModel.orderPayList(url,mPage,state,payState,type,name,phone,truckCode)
        }else{
            mViewModel.orderList(url,mPage,state,name,phone,truckCode)
        }
        // For state "11" the bottom bar shows the plain count and the batch confirm button, and
        // hides the payment total views.
        if(state=="11"){
            cl_all_checked.visibility=View.VISIBLE
            tv_pay.visibility=View.GONE
            tv_pay_total_money.visibility=View.GONE
            tv_all_checked_pay.visibility=View.GONE
            tv_number_articles_pay.visibility=View.GONE
            tv_all_checked.visibility=View.VISIBLE
            tv_number_articles.visibility=View.VISIBLE
            /*回单确认*/
            tv_batch_confirmation_receipt.setOnClickListener {
                //判断是否勾选
                val ids= mutableListOf<String>()
                for (i in mAdapter.data){
                    if(i.isChecked){
                        ids.add(i.id)
                    }
                }
                // Checked ids are joined with commas, so rows "a" and "b" give "a,b". No checked
                // row gives an empty string, which stops with a toast.
                val id =ids.joinToString(",")
                if(TextUtils.isEmpty(id)){
                    toast("请选择运单")
                    return@setOnClickListener
                }
                MaterialDialog.Builder(activity!!)
                    .content("是否确认提交审核？")
                    .positiveText("确认")
                    .negativeText("取消")
                    .onPositive { _, _ ->
                        mViewModel.orderSubmitVerify(Api.API_ORDER_SUBMITVERIFY, id, state)
                    }
                    .show()
            }
        }
        // For state "4" with payState "1" the whole bottom bar is hidden. Any other payState shows
        // it and relabels the batch button to "去支付".
        if(state=="4"){
            if(payState=="1"){
                cl_all_checked.visibility=View.GONE
                tv_pay.visibility=View.GONE
                tv_pay_total_money.visibility=View.GONE
                tv_all_checked_pay.visibility=View.GONE
                tv_number_articles_pay.visibility=View.GONE
                tv_batch_confirmation_receipt.visibility=View.GONE
            }else{
                cl_all_checked.visibility=View.VISIBLE
                tv_batch_confirmation_receipt.visibility=View.VISIBLE
                tv_batch_confirmation_receipt.text="去支付"
            }


            // initData runs again on every refresh, search and result, but setOnClickListener
            // replaces the previous handler rather than adding another.
            tv_batch_confirmation_receipt.setOnClickListener {
                //判断是否勾选
                val ids= mutableListOf<String>()
                val payees= mutableListOf<String?>()
                var count=0
                var stAmount="0.00"
                for (i in mAdapter.data){
                    if(i.isChecked){
                        ids.add(i.id)
                        payees.add(i.payee?.name)
                        count+=1
                        // stAmount is summed as strings through ArithUtils.add starting from
                        // "0.00", while calcTotalMoney sums price instead.
                        stAmount=ArithUtils.add(stAmount,i.stAmount)

                    }
                }
                val id =ids.joinToString(",")
                if(TextUtils.isEmpty(id)){
                    toast("请选择运单")
                    return@setOnClickListener
                }else{
                    val intent = Intent(activity!!, WaybillModifyPaymentActivity::class.java)
                    intent.putExtra("id", id)
                    intent.putExtra("count", count)
                    intent.putExtra("stAmount", stAmount)
                    // Payee names may be null when a row has no payee, so the list can hold null
                    // entries.
                    intent.putStringArrayListExtra("payees",payees as ArrayList<String>?)
                    intent.putExtra("type", type)
                    // Request code 100 is not checked on return; onActivityResult reloads for any
                    // result.
                    startActivityForResult(intent, 100)
                }
            }
        }
    }

    /**
     * Rebuilds the total and count from scratch over every adapter row, so it stays right after
     * select-all or single toggles.
     */
    fun calcTotalMoney(){
        var totalMoney = "0.00"
        var checkedCount = 0
        for(i in mAdapter.data){
            if(i.isChecked){
                // Each checked row adds price / (1 - rate * 0.01), rounded by formatDouble2 before
                // summing. For example, price 97 with company rate 3 gives 97 / 0.97 = 100.00.
                // No company rate adds no tax.
                totalMoney=ArithUtils.add(totalMoney,formatDouble2(i.price/
                        (1-((mShareViewModel.userInfo.value?.company?.rate ?: 0.0)*0.01))).toString())
                checkedCount+=1
            }
        }
        tv_pay_total_money.text="¥ $totalMoney"
        // Both count labels are set because state decides which one is visible.
        tv_number_articles_pay.text="已选${checkedCount}条"
        tv_number_articles.text = "已选${checkedCount}条"


    }


    override fun initListener() {
        refreshlayout.setEnableRefresh(true)
        refreshlayout.setOnRefreshListener {
            mPage = 1
            if(state=="4"){
                mViewModel.orderPayList(url,mPage,state,payState,type,name,phone,truckCode)
            }else{
                mViewModel.orderList(url,mPage,state,name,phone,truckCode)
            }
        }
        refreshlayout.setOnLoadMoreListener {
            // mPage is raised before the check; mPageSize holds the len of the last response. With
            // len 3 and page 3 loaded, the next pull makes mPage 4, which exceeds 3 and ends
            // paging.
            mPage++
            if (mPage > mPageSize) {
                refreshlayout.finishLoadMoreWithNoMoreData()
                refreshlayout.setEnableFooterFollowWhenNoMoreData(true)
            } else {
                if(state=="4"){
                    mViewModel.orderPayList(url,mPage,state,payState,type,name,phone,truckCode)
                }else{
                    mViewModel.orderList(url,mPage,state,name,phone,truckCode)
                }
            }
        }

        // Sets every row's flag, redraws and recalculates. onCheckedChange swaps this handler out
        // and back in.
        m_all_checkbox.setOnCheckedChangeListener { _, isChecked ->
            for(i in mAdapter.data){
                i.isChecked=isChecked
            }
            mAdapter.notifyDataSetChanged()
            calcTotalMoney()
        }

        // Hands the full row to the detail page as Gson JSON, together with the fragment's state.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity!!, PaymentDetailedActivity::class.java)
            intent.putExtra("state", state)
            intent.putExtra("data", Gson().toJson(mData[position]))
            startActivity(intent)
        }

        // The child click listener below only receives clicks from the ids registered here.
        mAdapter.addChildClickViewIds(R.id.bt_close_waybill,R.id.bt_confirm_receipt,R.id.bt_look_receipt,R.id.bt_next_pay,R.id.m_checkbox)


        // The same view ids mean different actions depending on the fragment's state, so each
        // block below checks state first and then the id.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if(state=="11"){
                //删除运单
                if (view.id == R.id.bt_close_waybill) {
                    MaterialDialog.Builder(activity!!)
                        .content("是否确认删除当前运单？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive { _, _ ->
                            mViewModel.orderDel(
                                Api.API_ORDER_DEL,
                                mAdapter.getItem(position).id
                            )
                        }
                        .show()
                }

                //确认回单-提交审核
                if (view.id == R.id.bt_confirm_receipt) {
                    // A row whose own state is "12" is refused here and in the modify branch
                    // below.
                    if( mAdapter.getItem(position).state=="12"){
                        toast("不可重复提交审核")
                    }else{
                        MaterialDialog.Builder(activity!!)
                            .content("是否确定提交审核？")
                            .positiveText("确认")
                            .negativeText("取消")
                            .onPositive { _, _ ->
                                mViewModel.orderSubmitVerify(
                                    Api.API_ORDER_SUBMITVERIFY,
                                    mAdapter.getItem(position).id,
                                    state
                                )
                            }
                            .show()
                    }

                }

                //修改运单
                if (view.id == R.id.bt_look_receipt) {
                    if(mAdapter.getItem(position).state=="12"){
                        toast("待审核运单不可修改")
                    }else{

                        val intent = Intent(activity!!, WaybillModifyActivity::class.java)
                        intent.putExtra("data", Gson().toJson(mData[position]))
                        startActivityForResult(intent, 100)
                    }

                }

            }

            if(state == "4"){
                if (view.id == R.id.bt_confirm_receipt) {
                    // payState "1" opens the list payment page with jump 1; any other payState
                    // makes the same button ask to revoke the receipt.
                    if(payState == "1"){
                        val intent = Intent(activity!!, WaybillModifyListPaymentActivity::class.java)
                        intent.putExtra("data", Gson().toJson(mData[position]))
                        intent.putExtra("jump",1)
                        startActivityForResult(intent, 100)
                    }else{
                        MaterialDialog.Builder(activity!!)
                            .content("是否确定撤销回单？")
                            .positiveText("确认")
                            .negativeText("取消")
                            .onPositive { _, _ ->
                                mViewModel.orderRevoke(
                                    "http://api.freight.example/company/order/revoke",
                                    mAdapter.getItem(position).id)
                            }
                            .show()
                    }
                }

                // Both revoke buttons send the same request for the row id; the orderRevoke
                // observer shows one toast for either.
                if (view.id == R.id.bt_next_pay) {
                    MaterialDialog.Builder(activity!!)
                        .content("是否确定撤销支付？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive { _, _ ->
                            mViewModel.orderRevoke(
                                "http://api.freight.example/company/order/revoke",
                                mAdapter.getItem(position).id)
                        }
                        .show()
                }
                if (view.id == R.id.bt_look_receipt) {
                    // Remembers the row so the upLoadImg observer knows which waybill gets the
                    // receipt.
                    mPosition = position
                    mUpLoadDialog.show()
                }
                if (view.id == R.id.bt_close_waybill) {
                    if(mAdapter.getItem(position).receiptUrl != ""){
                        // receiptUrl holds paths separated by ";", so "a.jpg;b.jpg" becomes two
                        // preview images, shown from index 0.
                        var receiptPaths = mAdapter.getItem(position).receiptUrl.split(";")
                        val selectList = mutableListOf<LocalMedia>()
                        for (path in receiptPaths) {
                            val media = LocalMedia()
                            media.path=path
                            selectList.add(media)
                        }
                        // 外部预览图片
                        PictureSelector.create(context as Activity)
                            .themeStyle(R.style.picture_default_style)
                            .isNotPreviewDownload(true)
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(
                                0,
                                selectList
                            )
                    }else{
                        toast("暂无回单")
                    }
                }
            }

            // For state "5" only the confirm button acts, opening the same receipt preview as
            // state "4" uses on its close button.
            if(state == "5"){
                if (view.id == R.id.bt_confirm_receipt) {
                    if(mAdapter.getItem(position).receiptUrl != ""){
                        var receiptPaths = mAdapter.getItem(position).receiptUrl.split(";")
                        val selectList = mutableListOf<LocalMedia>()
                        for (path in receiptPaths) {
                            val media = LocalMedia()
                            media.path=path
                            selectList.add(media)
                        }
                        // 外部预览图片
                        PictureSelector.create(context as Activity)
                            .themeStyle(R.style.picture_default_style)
                            .isNotPreviewDownload(true)
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(
                                0,
                                selectList
                            )
                    }else{
                        toast("暂无回单")
                    }
                }
            }

        }
    }

    override fun startObserve() {
        // Page 1 replaces the list and later pages append. Both finish calls run because either a
        // refresh or a load-more may be pending.
        mViewModel.orderList.observe(this, Observer {
            mPageSize = it.len
            if (mPage == 1) mData.clear()
            mData.addAll(it.content)
            mAdapter.notifyDataSetChanged()
            refreshlayout.finishLoadMore()
            refreshlayout.finishRefresh()
        })

        // Same handling as orderList; initData decides which of the two requests was sent.
        mViewModel.orderPayList.observe(this, Observer {
            mPageSize = it.len
            if (mPage == 1) mData.clear()
            mData.addAll(it.content)
            mAdapter.notifyDataSetChanged()
            refreshlayout.finishLoadMore()
            refreshlayout.finishRefresh()
        })

        mViewModel.orderList.state.observe(this, getObserver(mViewModel.orderList, refreshlayout))
        mViewModel.orderPayList.state.observe(this, getObserver(mViewModel.orderPayList, refreshlayout))

        //运单删除
        mViewModel.orderDel.observe(this, Observer {
            toast("删除成功")
            initData()
        })
        mViewModel.orderDel.state.observe(this, getObserver(mViewModel.orderDel))

        //提交审核
        mViewModel.orderSubmitVerify.observe(this, Observer {
            toast("提交审核成功")
            initData()
        })
        mViewModel.orderSubmitVerify.state.observe(this, getObserver(mViewModel.orderSubmitVerify))


        //撤销运单
        mViewModel.orderRevoke.observe(this, Observer {
            toast("运单已撤销支付")
            initData()
        })
        mViewModel.orderRevoke.state.observe(this, getObserver(mViewModel.orderRevoke))

        //上传回单图片
        mViewModel.upLoadImg.observe(this, Observer {
            // The value returned by the upload becomes the receipt URL of the row saved in
            // mPosition.
            mViewModel.modifyReceiptUrl(mAdapter.getItem(mPosition).id, it)
        })
        mViewModel.upLoadImg.state.observe(this, getObserver(mViewModel.upLoadImg))

        // After the receipt is saved, the picked path and preview reset, so the next upload starts
        // empty.
        mViewModel.modifyReceiptUrl.observe(this, Observer {
            toast("上传完成")
            mFilePath=""
            mLoadImage.loadImage(mFilePath,R.mipmap.upload_receipt)
        })
        // Resets the picked image on every state change of this request, then passes the request
        // to observer().
        mViewModel.modifyReceiptUrl.state.observe(this, Observer {
            mFilePath=""
            mLoadImage.loadImage(mFilePath,R.mipmap.upload_receipt)
            observer(mViewModel.modifyReceiptUrl)
        })
    }

    /**
     * A non-empty value sets only one filter. A Chinese value sets name, a phone number sets phone
     * and anything else sets truckCode, while the other two keep earlier values.
     */
    override fun search(value: String) {
        if(!TextUtils.isEmpty(value)){
            when {
                value.isChineses() -> {
                    name = value
                }
                value.checkPhone() -> {
                    phone = value
                }
                else -> {
                    truckCode = value
                }
            }
            initData()
        }else{
            // An empty search clears all three filters before reloading.
            name= ""
            phone=""
            truckCode=""
            initData()
        }
    }

    override fun onCheckedChange(value: Boolean, position: Int) {
        mAdapter.getItem(position).isChecked=value
        // With no rows the loop never runs, so allChecked stays true.
        var allChecked = true
        for (i in mAdapter.data){
            if(!i.isChecked){
                allChecked =false
                break
            }
        }
        // The select-all listener is detached first. Otherwise setting isChecked would fire it and
        // overwrite every row with this value.
        m_all_checkbox.setOnCheckedChangeListener(null)
        m_all_checkbox.isChecked=allChecked
        // Reattaches the same handler that initListener installs.
        m_all_checkbox.setOnCheckedChangeListener { _, isChecked ->
            for(i in mAdapter.data){
                i.isChecked=isChecked
            }
            mAdapter.notifyDataSetChanged()
            calcTotalMoney()
        }
        calcTotalMoney()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads page 1 for any request and result code, including a cancelled result.
        initData()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_payment_management
}
