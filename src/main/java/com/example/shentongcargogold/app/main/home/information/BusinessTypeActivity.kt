/*
 * Each row shows only the label half of a code and label pair. The adapter is given types itself,
 * so a row's position is the same index in types.
 */
package com.example.shentongcargogold.app.main.home.information

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.InformationMaintainData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.BaseViewModel

/**
 * 业务类型：选中后写入共享的 informationMaintainData（提交时随 modifyInfo 发出）并返回
 */
class BusinessTypeActivity : BaseActivity<BaseViewModel>() {

    // 编码与 InformationMaintainActivity.businessTypeName 对应
    val types = mutableListOf(
        "1001999" to "干线普货运输",
        "1002998" to "集装箱运输",
        "1003997" to "城市配送",
        "1003998" to "农村配送",
        "1003999" to "其他"
    )
    lateinit var mAdapter: BusinessTypeAdapter

    override fun initVM(): BaseViewModel = BaseViewModel()

    override fun getLayoutResId(): Int = R.layout.activity_business_type

    override fun initView() {
        setTitle("业务类型")
        mAdapter = BusinessTypeAdapter(types)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    override fun initData() {
    }

    override fun initListener() {
        mAdapter.setOnItemClickListener { _, _, position ->
            val data = mShareViewModel.informationMaintainData.value ?: InformationMaintainData()
            // For example, tapping the third row stores category "1003997" and categoryStr "城市配送".
            data.category = types[position].first
            data.categoryStr = types[position].second
            // Assigning value again, even with the same object, counts as a change, so observers
            // of the shared model are notified.
            mShareViewModel.informationMaintainData.value = data
            finish()
        }
    }

    override fun startObserve() {
    }

    class BusinessTypeAdapter(list: MutableList<Pair<String, String>>) :
        BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(android.R.layout.simple_list_item_1, list) {
        override fun convert(holder: BaseViewHolder, item: Pair<String, String>) {
            holder.setText(android.R.id.text1, item.second)
        }
    }
}
