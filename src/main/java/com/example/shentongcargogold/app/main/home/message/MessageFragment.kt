/*
 * Shows a paged list of messages of one type ("1" business or "2" settlement), loaded through
 * MessageViewModel. initView builds the adapter over mData, and initData asks for the page in
 * mPage. Pull-to-refresh resets the page to 1, and load-more steps forward until the page passes
 * the len of the last response. The list observer replaces mData on page 1 and appends on later
 * pages. The mark-as-read button sends the unread ids and then reloads from page 1, while type
 * survives recreation through the saved instance state.
 */
package com.example.shentongcargogold.app.main.home.message

import android.os.Bundle
import androidx.annotation.NonNull
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.MessageListData
import com.example.shentongcargogold.base.BaseFragment
import com.example.shentongcargogold.base.stampToDate
import com.lxj.androidktx.core.getVM
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_message.view.*

/**消息*/
class MessageFragment(var type: String) : BaseFragment<MessageViewModel>() {
    // A page that the system recreates comes back through this constructor; onCreate restores its type.
    constructor() : this("")

    // The list observer clears and appends to this list in place, and the mark-as-read click reads
    // it; initView hands this same list to the adapter.
    var mData: MutableList<MessageListData> = mutableListOf()
    // Set in initView; the list observer calls notifyDataSetChanged on it, so initView must run
    // before a result arrives.
    lateinit var mAdapter: AccountDetailedAdapter

    // These values are passed as type to messageGetList.
    companion object {
        /**业务*/
        const val TYPE_BUSINESS_MESSAGE = "1"

        /**结算*/
        const val TYPE_CHECKED_MESSAGE = "2"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under "type" so that onCreate can put it back after the no-argument constructor
        // has reset it to "".
        outState.putString("type", type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This only overwrites type when a saved value exists, so a fresh fragment keeps the value
        // given to its constructor.
        savedInstanceState?.getString("type")?.let { type = it }
    }

    override fun initVM() = getVM<MessageViewModel>()

    override fun getLayoutResId() = R.layout.fragment_message

    override fun initView() {
        mAdapter = AccountDetailedAdapter(mData)
        view!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        view!!.recyclerView.adapter = mAdapter
    }

    override fun initData() {
        // The result reaches the messageGetList observer in startObserve.
        mViewModel.messageGetList(type, mPage)
    }

    override fun initListener() {
        view!!.refreshlayout.setEnableRefresh(true) //是否启用下拉刷新功能
        view!!.refreshlayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(@NonNull it: RefreshLayout) {
                // With page 1, the observer clears mData before adding, so the list is replaced
                // instead of extended.
                mPage = 1
                mViewModel.messageGetList(type, mPage)
            }
        }) //是否启用上拉加载功能
        view!!.refreshlayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(@NonNull it: RefreshLayout) {
                mPage += 1
                // mPage is raised before the check. For example, if len was 3 and page 3 is shown,
                // a pull makes mPage 4, which is greater than 3, so no request is sent and the
                // footer reports no more data. Only a refresh brings mPage back to 1.
                if (mPage > mPageSize) {
                    view!!.refreshlayout.finishLoadMoreWithNoMoreData()
                    view!!.refreshlayout.setEnableFooterFollowWhenNoMoreData(true) //全部加载结束之后Footer跟随内容
                } else {
                    mViewModel.messageGetList(type, mPage)
                }
            }
        })
        view!!.mark_as_read.setOnClickListener {
            val buffer = StringBuffer()
            for (data in mData) {
                if (data.isRead == "0") {
                    val id = data.id + ","
                    buffer.append(id)
                }
            }
            // For unread ids 7 and 9 the buffer is "7,9," and the split gives ["7","9",""]. With
            // no unread messages the buffer is "" and the split gives [""], which is the case
            // caught below.
            val ids: List<String> = buffer.split(",")
            if (ids.size == 1 && ids[0].isEmpty()) {
                toast("暂无未读消息")
                return@setOnClickListener
            }
            // The trailing comma is sent as it is. The host must be a MessageActivity; the dialog
            // shown here is dismissed by the messageRed state observer.
            mViewModel.messageRed(buffer.toString())
            (activity as MessageActivity).mLoadingDiaog.show()

        }
    }

    override fun startObserve() {

        mViewModel.messageGetList.observe(this) {
            // The len of the response becomes the upper page bound that load-more checks.
            mPageSize = it.len
            if (mPage == 1) {
                mData.clear()
                view!!.recyclerView.smoothScrollToPosition(0)
            }
            // On pages after the first, content is appended to what is already shown.
            mData.addAll(it.content)
            mAdapter.notifyDataSetChanged()
            // Both finish calls are made whichever gesture started the load.
            view!!.refreshlayout.finishLoadMore()
            view!!.refreshlayout.finishRefresh()

        }
        mViewModel.messageGetList.state.observe(this, getObserver(mViewModel.messageGetList,view!!.refreshlayout))

        // Reloading from page 1 replaces mData, so the changed isRead flags show in the colours.
        mViewModel.messageRed.observe(this) {
            mPage = 1
            mViewModel.messageGetList(type, mPage)
        }
        // This runs on every state change of messageRed, so the loading dialog closes whatever the
        // outcome.
        mViewModel.messageRed.state.observe(this, Observer {
            (activity as MessageActivity).mLoadingDiaog.dismiss()
            observer(mViewModel.messageRed)
        })
    }

    // Binds each message row: the content, the time formatted by stampToDate or "暂无" when
    // createTime is null, and a dark colour for unread rows, gray otherwise.
    class AccountDetailedAdapter(data: MutableList<MessageListData>) :
        BaseQuickAdapter<MessageListData, BaseViewHolder>(R.layout.item_message, data) {

        override fun convert(holder: BaseViewHolder, item: MessageListData) {
            holder.setText(R.id.message, "" + item.content)
            holder.setText(
                R.id.time, if (item.createTime != null) {
                    stampToDate(item.createTime!!)
                } else {
                    "暂无"
                }
            )
            // Any isRead other than "0", including null, is styled as read.
            if ("0" == item.isRead) {
                holder.setTextColor(R.id.message, context.resources.getColor(R.color.black_22))
                holder.setTextColor(R.id.time, context.resources.getColor(R.color.black_22))
            } else {
                holder.setTextColor(R.id.message, context.resources.getColor(R.color.gray_9e))
                holder.setTextColor(R.id.time, context.resources.getColor(R.color.gray_9e))
            }
        }
    }
}
