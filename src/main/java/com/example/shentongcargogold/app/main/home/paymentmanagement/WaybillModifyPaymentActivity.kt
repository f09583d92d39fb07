/*
 * Shows the payment form for one or more waybill orders and sends the payment through
 * WaybillManagementViewModel. initData reads the order id, count, tonnage, type and payee list
 * from the intent, then requests user info, a pre-pay quote and the blocked-payee list.
 * startObserve fills in the amounts and sets isDirect and isPayee as those replies arrive. The
 * commit handler checks the payee against the blocked list and calls directPay or orderPay. Either
 * success sets result 200 and finishes. isPayee and blockedPayees are shared by the observer, the
 * add-payee toggle and the commit handler.
 */
package com.example.shentongcargogold.app.main.home.paymentmanagement

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.main.home.waybillmanagement.WaybillManagementViewModel
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.getTextZ
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.activity_waybill_modify_payment.*
import java.util.ArrayList

class WaybillModifyPaymentActivity : BaseActivity<WaybillManagementViewModel>() {

    /**
     * Starts empty and is replaced only by a non-empty noPayeeList reply. Lookups compare
     * JsonPrimitive strings, so a name matches only when it is exactly equal to a whole entry.
     */
    var blockedPayees = JsonArray()
    /**
     * Recomputed by the noPayeeList observer and when the payee panel is collapsed. It is read
     * only when the payee name field is empty.
     */
    var isPayee = true // 是否是允许支付的收款人
    var payees = ArrayList<String>()
    /**
     * Stays "" until user info arrives, so a type "1" commit made before then goes to orderPay.
     */
    var isDirect = "" //是否允许直付

    override fun initVM() = WaybillManagementViewModel()

    override fun getLayoutResId() = R.layout.activity_waybill_modify_payment

    override fun initView() {
        setTitle("运单支付")
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        mViewModel.getUserInfo()
        val id = intent.getStringExtra("id") // 订单id
        val count = intent.getIntExtra("count", 1) // 条数
        val stAmount = intent.getStringExtra("stAmount") // 吨数
        val type = intent.getStringExtra("type") // 类型
        // A missing extra makes this cast throw, because null cannot be cast to the non-null
        // ArrayList type.
        payees = intent.getStringArrayListExtra("payees") as java.util.ArrayList<String>
        tv_number_articles.text = "${count}条"
        tv_gross_tonnage.text = "${stAmount}吨"
        if (id != null) {
            // Without an id, no quote is requested, and the commit handler never sends a payment
            // either.
            mViewModel.orderBatchPrePay("https://api.cargo.example/company/order/batchPrePay", id)
        }
        mViewModel.noPayeeList("https://api.cargo.example/company/qcc/info")
        tv_commit.setOnClickListener {
            val payName = getTextZ(et_payee_name) // 收款人
            // An empty name means no payee was typed, so the decision depends on isPayee, which is
            // computed from the intent's payees.
            if (payName.isEmpty()) { // 未填写收款人
                if (isPayee) {
                    if (id != null) {
                        // Only type "1" takes isDirect into account. Any other type, null
                        // included, always goes to directPay; for example, type "2" with isDirect
                        // "0" still calls directPay.
                        if (type == "1") {
                            if (isDirect == "1") {
                                mViewModel.directPay(
                                    "https://api.cargo.example/company/order/payDirect",
                                    id,
                                    getTextZ(et_payee_name),
                                    getTextZ(et_payee_phone),
                                    getTextZ(et_payee_IDCard),
                                    getTextZ(et_traders_password)
                                )
                            } else {
                                // Reached when isDirect is anything other than "1", which covers
                                // "0" from user info and "" before that reply arrives.
                                mViewModel.orderPay(
                                    "https://api.cargo.example/company/order/pay",
                                    id,
                                    getTextZ(et_payee_name),
                                    getTextZ(et_payee_phone),
                                    getTextZ(et_payee_IDCard),
                                    getTextZ(et_traders_password)
                                )
                            }
                        } else {
                            mViewModel.directPay(
                                "https://api.cargo.example/company/order/payDirect",
                                id,
                                getTextZ(et_payee_name),
                                getTextZ(et_payee_phone),
                                getTextZ(et_payee_IDCard),
                                getTextZ(et_traders_password)
                            )
                        }
                    }
                } else {
                    toast("该收款人不允许进行支付")
                }
            } else {
                // A typed name is blocked only when it is a whole entry of the blocked list. This
                // test is kept apart from the value computed from the intent's payees.
                val typedPayeeAllowed = !blockedPayees.contains(JsonPrimitive(
                    getTextZ(
                        et_payee_name
                    )
                ))
                if (typedPayeeAllowed) {
                    if (id != null) {
                        if (type == "1") {
                            if (isDirect == "1") {
                                mViewModel.directPay(
                                    "https://api.cargo.example/company/order/payDirect",
                                    id,
                                    getTextZ(et_payee_name),
                                    getTextZ(et_payee_phone),
                                    getTextZ(et_payee_IDCard),
                                    getTextZ(et_traders_password)
                                )
                            } else {
                                mViewModel.orderPay(
                                    "https://api.cargo.example/company/order/pay",
                                    id,
                                    getTextZ(et_payee_name),
                                    getTextZ(et_payee_phone),
                                    getTextZ(et_payee_IDCard),
                                    getTextZ(et_traders_password)
                                )
                            }
                        } else {
                            mViewModel.directPay(
                                "https://api.cargo.example/company/order/payDirect",
                                id,
                                getTextZ(et_payee_name),
                                getTextZ(et_payee_phone),
                                getTextZ(et_payee_IDCard),
                                getTextZ(et_traders_password)
                            )
                        }
                    }
                } else {
                    // This refusal does not read isPayee, so an allowed typed name goes ahead even
                    // when one of the intent's payees is blocked.
                    toast("该收款人不允许进行支付")
                }
            }
        }
    }

    override fun initListener() {
        // Only afterTextChanged does any work, so the button state is updated after every password
        // edit.
        et_traders_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                changeButtonStatus()
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })
        // Each click flips the payee panel between shown and hidden.
        ll_add_payee.setOnClickListener {
            if (ll_payee_information.visibility == View.GONE) {
                ll_payee_information.visibility = View.VISIBLE
            } else {
                // Collapsing clears the typed details, so the next commit takes the empty-name
                // branch and relies on isPayee.
                et_payee_name.setText("")
                et_payee_phone.setText("")
                et_payee_IDCard.setText("")
                ll_payee_information.visibility = View.GONE
                // 任一收款人在不允许支付列表中即不可支付
                for (i in 0..payees.size - 1) {
                    // Stops at the first blocked payee. For example, with payees ["A","B"] and
                    // blocked ["B"], A sets true, then B sets false and breaks. With an empty
                    // payee list the loop does not run, and isPayee keeps its previous value.
                    if (blockedPayees.contains(JsonPrimitive(payees[i]))) {
                        isPayee = false
                        break
                    }
                    isPayee = true
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun startObserve() {
        mViewModel.getUserInfo.observe(this, {
            val direct = it.company.isDirect //是否直付。1 支持 0不支持
            // Null or empty becomes "0", and any other value is kept as it is, so the direct path
            // is taken only for exactly "1".
            isDirect = if (direct == null || direct.isEmpty()) {
                "0" // 不支持直付
            } else {
                it.company.isDirect

            }
        })
        mViewModel.noPayeeList.observe(this, { // 不允许支付的收款人
            // An empty reply leaves both blockedPayees and isPayee unchanged, so every payee stays
            // allowed unless an earlier reply blocked one.
            if (it.size() != 0) {
                blockedPayees = it
                // Same first-match rule as the add-payee toggle, applied here to the list that
                // just arrived.
                for (i in 0..payees.size - 1) {
                    if (it.contains(JsonPrimitive(payees[i]))) {
                        isPayee = false
                        break
                    }
                    isPayee = true
                }
            }

        })
        mViewModel.orderBatchPrePay.observe(this, {
            // Reply fields are shown with a currency suffix and no formatting, so the numbers
            // appear exactly as they were received.
            tv_freight_money.text = "${it.price}元" // 运费金额
            tv_total_freight_number.text = "${it.money}元" // 合计付款金额
            tv_account_balances.text = "${it.balance}元" // 账户余额
        })
        // Each request's state stream is observed on its own, apart from its data stream.
        mViewModel.orderBatchPrePay.state.observe(this, getObserver(mViewModel.orderBatchPrePay))
        mViewModel.orderPay.observe(this, {
            toast("支付成功")
            // Code 200 tells the calling screen that the payment succeeded.
            setResult(200)
            finish()
        })
        // A direct payment finishes in the same way as an ordinary one, so the caller cannot tell
        // which path was taken.
        mViewModel.directPay.observe(this, {
            toast("支付成功")
            setResult(200)
            finish()
        })
        mViewModel.orderPay.state.observe(this, getObserver(mViewModel.orderPay))
        mViewModel.directPay.state.observe(this, getObserver(mViewModel.directPay))

    }

    private fun changeButtonStatus() {
        // The button is enabled only while the password field is non-empty; the payee fields play
        // no part in this.
        tv_commit.isEnabled = !et_traders_password.isEmpty()
    }

}
