/*
 * Shows a screen for paying part of a waybill's freight. initData reads the waybill JSON and a
 * jump flag from the intent, fills the labels, and asks the view model for the prepay balance and
 * the list of refused payee names. The amount field keeps a leading "¥" through a text watcher and
 * at most two decimals through inputFilter; with jump 1 the field is filled in and locked instead.
 * On commit, the amount, the payee (typed values override the waybill's own payee) and the trade
 * password go to fenPay, unless the name is on the refused list. startObserve fills the balance
 * and the refused list, and on payment success it broadcasts an action chosen by the waybill
 * state, then finishes.
 */
package com.example.shentongcargogold.app.main.home.waybillmanagement

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.example.shentongcargogold.R
import com.example.shentongcargogold.app.data.WaybillManagementData
import com.example.shentongcargogold.base.BaseActivity
import com.example.shentongcargogold.base.formatDouble2
import com.example.shentongcargogold.base.getTextZ
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.activity_waybill_modify_list_payment.*
import java.text.DecimalFormat

/**
 * 描述 修改清单预付款
 */
class WaybillModifyListPaymentActivity : BaseActivity<WaybillManagementViewModel>() {
    /**
     * With 1, the amount field shows a computed value and is locked, and commit sends data.noPay;
     * with any other value the user types the amount.
     */
    var jump = 0
    /**
     * Starts empty, so every name passes the commit check until noPayeeList delivers a non-empty
     * array.
     */
    var blockedPayees = JsonArray()
    var payeeName = ""
    var payeePhone = ""
    var payeeID = ""
    var money = ""
    /**
     * Copied from data.state in initData; after a successful payment it selects which broadcast
     * action is sent.
     */
    var status = ""
    var str = ""


    override fun initVM() = WaybillManagementViewModel()

    override fun initView() {
        setTitle("分段付")
    }

    override fun getLayoutResId() = R.layout.activity_waybill_modify_list_payment
    override fun initData() {
        jump = intent.getIntExtra("jump", 0)
        val data = Gson().fromJson<WaybillManagementData>(
            intent.getStringExtra("data"),
            WaybillManagementData::class.java
        )
        status = data.state
        if (jump == 1) {
            val rate = mShareViewModel.userInfo.value?.company?.rate
            // Grosses the freight up by the company rate percent: price 100 with rate 6 gives 100
            // / 0.94, about 106.38 after formatDouble2. Tax is then 6.38, and with noPay 50 the
            // field shows ¥ 56.38. A missing rate counts as 0, which makes the tax 0.
            val price =
                formatDouble2(data.price.div(1 - (rate ?: 0.0).times(0.01)))
            val tax = price.minus(data.price)
            val sum = tax.plus(data.noPay)
            val format = DecimalFormat("0.00")
            val amountText = format.format(sum)
            et_advance_money.setText("¥ $amountText")
            // This text is set before the filter and watcher are attached below, so neither of
            // them rewrites it.
            et_advance_money.setFocusable(false)
        } else {
            et_advance_money.setFocusable(true)
        }
        // The add-payee toggle is offered only when the unpaid amount is at least the freight.
        if (data.noPay < data.price) {
            ll_add_payee.visibility = View.GONE
        } else {
            ll_add_payee.visibility = View.VISIBLE
        }
        mViewModel.orderBatchPrePay("https://company.example/company/order/batchPrePay", data.id)
        mViewModel.noPayeeList("https://company.example/company/qcc/info")
        tv_order_number.text = data.sno
        tv_noPay.text = "¥ " + data.noPay
        tv_payeeName.text = if (data.payee?.name != null) data.payee?.name else ""
        tv_payeePhone.text = if (data.payee?.phone != null) data.payee?.phone else ""
        tv_payeeId.text = if (data.payee?.idNo != null) data.payee?.idNo else ""
        val rate = mShareViewModel.userInfo.value?.company?.rate
        // This is the same gross-up as in the jump branch; tv_taxMoney shows the grossed-up price,
        // not the difference from the freight.
        val price = formatDouble2(data.price.div(1 - (rate ?: 0.0).times(0.01)))
        tv_freightMoney.text = "¥ " + DecimalFormat("0.00").format(data.price)
        tv_taxMoney.text = "¥ " + DecimalFormat("0.00").format(price)

        et_advance_money.filters = (arrayOf(inputFilter))
        et_advance_money.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val temp = s.toString()
                if (temp.isEmpty() || temp == "¥") {
                    // The listener is detached around each setText so the watcher does not
                    // re-enter itself on its own change.
                    et_advance_money.removeTextChangedListener(this)
                    et_advance_money.setText("")
                    et_advance_money.addTextChangedListener(this)
                    return
                }
                // 只输入小数点时清空
                if (temp.length == 1 && "." == temp) {
                    et_advance_money.removeTextChangedListener(this)
                    et_advance_money.setText("")
                    et_advance_money.addTextChangedListener(this)
                    return
                }
                et_advance_money.removeTextChangedListener(this)
                // This keeps exactly one leading "¥", wherever the sign stood. If a second '.'
                // appears, the text is cut just after the first one; for example, "¥1.2." becomes "¥1.".
                if (temp.contains("¥")) {
                    val substring = temp.replace("¥", "")
                    if (counter(substring, '.') > 1) {
                        et_advance_money.setText("¥" + substring.subSequence(
                            0,
                            substring.indexOf('.') + 1
                        ))
                    } else {
                        et_advance_money.setText("¥" + substring)
                    }
                } else {
                    et_advance_money.setText("¥$temp")
                }
                // setText moves the caret to the start, so the caret is put back at the end for
                // the next keystroke.
                et_advance_money.setSelection(et_advance_money.length())
                et_advance_money.addTextChangedListener(this)
            }
        })
        /**
         * 提交
         */
        tv_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Once the watcher has run, a non-empty field starts with ¥, and substring(1)
                // below strips it. With jump 1 the amount sent is data.noPay, not the displayed
                // sum.
                if (et_advance_money.length() == 0) {
                    toast("请输入预付金额")
                } else {
                    if (jump == 1) {
                        money = data.noPay.toString()
                    } else {
                        money = et_advance_money.getTextZ()
                            .substring(1, et_advance_money.getTextZ().length)
                    }
                    // Each payee field falls back to the waybill's payee shown in the labels when
                    // left blank, so hiding the panel, which clears it, sends the original payee.
                    if (et_payee_name.length() == 0) {
                        payeeName = tv_payeeName.getTextZ()
                    } else {
                        payeeName = et_payee_name.getTextZ()
                    }
                    if (et_payee_phone.length() == 0) {
                        payeePhone = tv_payeePhone.getTextZ()
                    } else {
                        payeePhone = et_payee_phone.getTextZ()
                    }
                    if (et_payee_IDCard.length() == 0) {
                        payeeID = tv_payeeId.getTextZ()
                    } else {
                        payeeID = et_payee_IDCard.getTextZ()
                    }
                    // The payee is refused only when the name is a whole entry of the excluded list.
                    if (blockedPayees.contains(JsonPrimitive(payeeName))) {
                        toast("该收款人不允许进行支付")
                    } else {
                        mViewModel.fenPay(
                            "https://company.example/company/order/sectionPay",
                            data.id,
                            money,
                            et_traders_password.getTextZ(),
                            payeeName,
                            payeeID,
                            payeePhone
                        )
                    }

                }

            }
        })

    }

    /**
     * Limits decimals by looking only at the existing text. For dest ¥1.23, arr[1] is "23" and
     * diff is 1, so a typed "4" is cut to an empty string and rejected. For dest ¥1.2, diff is 0
     * and the character is kept. Deletions arrive with an empty source and pass through unchanged.
     */
    private val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (TextUtils.isEmpty(source)) {
            return@InputFilter null
        }
        val dVal = dest.toString()
        val arr = dVal.split("\\.".toRegex()).toTypedArray()
        if (arr.size > 1) {
            val diff = arr[1].length + 1 - 2
            if (diff > 0) {
                return@InputFilter source.subSequence(start, end - diff)
            }
        }
        null
    }

    /**
     * 统计次数
     *
     * @param s 目标字符串
     * @param c 待统计的字符
     * @return 返回字符c出现的次数
     */
    fun counter(s: String, c: Char): Int {
        var counter = 0
        for (i in s.indices) {
            if (s[i] == c) {
                counter++
            }
        }
        return counter
    }

    override fun initListener() {
        et_traders_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The commit button follows the password field on every edit.
                changeButtonStatus()
            }
        })
        // Hiding the panel clears its three fields, so commit then falls back to the waybill's
        // payee.
        ll_add_payee.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ll_payee_information.visibility == View.GONE) {
                    ll_payee_information.visibility = View.VISIBLE
                } else {
                    et_payee_name.setText("")
                    et_payee_phone.setText("")
                    et_payee_IDCard.setText("")
                    ll_payee_information.visibility = View.GONE
                }
            }
        })
    }

    override fun startObserve() {

        // An empty response keeps the previous list rather than clearing it.
        mViewModel.noPayeeList.observe(this, {
            if (it.size() != 0) {
                blockedPayees = it
            }
            Log.e("YBB", it.toString())
        })

        mViewModel.orderBatchPrePay.observe(this, {
            // A missing balance is shown as 0元.
            if (it.balance == null) {
                tv_balance.text = "0元"
            } else {
                tv_balance.text = it.balance.toString() + "元"
            }

        })
        mViewModel.fenPay.observe(this, {
            toast("支付成功")
            val intent = Intent()
            // States 1, 2 and 3 each map to their own action; the intent is broadcast whatever the
            // state.
            if (status == "1") {
                intent.action = "tiHuoFenPay"
            } else if (status == "2") {
                intent.action = "yunDiFenPay"
            } else if (status == "3") {
                intent.action = "shouHuoFenPay"
            }
            sendBroadcast(intent)
            setResult(200)
            finish()
        })


        // The request state of fenPay is passed to getObserver, separately from the success value
        // handled above.
        mViewModel.fenPay
            .state
            .observe(this, getObserver(mViewModel.fenPay))
    }


    private fun changeButtonStatus() {
        // Commit stays disabled until the trade password field reports non-empty.
        tv_commit.isEnabled = !et_traders_password.isEmpty()
    }
}
