/*
 * Collects every server and web-page address the app uses as compile-time string constants, built
 * from three private prefixes by string templates. Backend endpoints append a path to BASE_URL,
 * while in-app web pages append an .html path to BASE_WEB_URL followed by BASE_WEB_TYPE. Because
 * each entry is a const val, its full text is inlined wherever it is read, so a changed prefix
 * takes effect only after every caller is recompiled. No state is shared and no call order is
 * needed.
 */
package com.example.shentongcargogold.app

object Api {

    /**
     * Shared prefix of every backend endpoint below, so editing it moves all "$BASE_URL/..."
     * entries together; API_USER_INFO, for example, becomes this value plus "/user/info".
     */
    private const val BASE_URL = "https://portal.freight.example/company" //baseurl

    /**
     * Joined straight after ".html" with no separator, so it must keep its leading "?";
     * API_WEB_ABOUTUS thus ends in "aboutUs.html?type=android".
     */
    private const val BASE_WEB_TYPE = "?type=android" //baseurl
    /**
     * Host for the web pages; unlike BASE_URL it has no "/company" segment, so the pages sit
     * directly under this root.
     */
    private const val BASE_WEB_URL = "https://portal.freight.example" //baseurl

    /**
     * Absolute address that does not use any of the prefixes above.
     */
    const val API_REGION_JSON = "https://static.freight.example/region.json"//geth联级地址
    const val API_GET_CODE = "$BASE_URL/login/loginSendSms"//发送短信验证码
    const val API_QUICK_LOGIN = "$BASE_URL/login/loginSms"//验证码登录
    const val API_CONFIRM_PASSWORD = "$BASE_URL/password/confirmPassWord"//确认密码
    /**
     * The only endpoint here that ends with a slash, so any text a caller appends becomes a
     * further path segment.
     */
    const val API_PASSWORD_LOGIN = "$BASE_URL/login/loginPwd/"//密码登录
    const val API_INSTALLPWD = "$BASE_URL/password/installPwd"//安装密码
    const val API_FORGETPWDSENDSMS = "$BASE_URL/password/forgetPwdSendSms"//忘记密码 发送短信
    const val API_CONFIRMPWDSMS = "$BASE_URL/password/confirmPwdSMS"//转发密码,校验验证码
    const val API_USER_INFO = "$BASE_URL/user/info" // 货主获取用户信息
    const val API_UPLOAD_IMG = "$BASE_URL/upload/img" // 上传图片
    const val API_NOTICEMESSAGE_HAS = "$BASE_URL/noticeMessage/has" // 消息未读
    const val API_MESSAGE_GETLIST = "$BASE_URL/noticeMessage/getList" // 消息列表
    const val API_MESSAGE_ISREAD = "$BASE_URL/noticeMessage/isRead" // 消息已读
    const val API_INSTALLPAYPWD = "$BASE_URL/password/installPayPwd" // 设置支付密码
    const val API_CONFIRMPAYPWD = "$BASE_URL/password/confirmPayPwd" // 确认支付密码
    const val API_SETPAYPWDSENDSMS = "$BASE_URL/password/setPayPwdSendSms" //设置支付密码发送短信
    const val API_CONFIRMPAYSMS = "$BASE_URL/password/confirmPaySMS" // 确认支付短信
    const val API_SETPAYPWD = "$BASE_URL/password/setPayPwd" // 货主-设置支付密码
    const val API_FORGETPAYPWDSENDSMS = "$BASE_URL/password/forgetPayPwdSendSms" // 冻结,忘记支付密码 发送短信
    const val API_WEB_ABOUTUS = "$BASE_WEB_URL/pages/personal/aboutUs.html$BASE_WEB_TYPE" // 关于我们
    const val API_WEB_ORDINARY = "$BASE_WEB_URL/pages/ordinary.html$BASE_WEB_TYPE" // 普通货运
    const val API_WEB_USERMZ = "$BASE_WEB_URL/pages/home/disclaimer.html$BASE_WEB_TYPE" // 免责声明
    const val API_WEB_CARLIST = "$BASE_WEB_URL/pages/home/carList.html$BASE_WEB_TYPE" // 选择车辆
    const val API_WEB_USERAGREEMENT = "$BASE_WEB_URL/pages/personal/userAgreement.html$BASE_WEB_TYPE" // 用户协议
    /**
     * Unlike the other web pages, it uses its own host and carries no BASE_WEB_TYPE query.
     */
    const val API_WEB_YINSI = "https://drivers.freight.example/privacy.html" // 隐私政策
    const val API_WEB_PLANNEDDELIVERY = "$BASE_WEB_URL/pages/plannedDelivery.html$BASE_WEB_TYPE" // 计划送货
    const val API_DELIVER_RECEIVING_LIST = "$BASE_URL/deliverer/list" // 发/收货人 列表
    const val API_DETAIL_DELIVER_RECEIVING = "$BASE_URL/deliverer/detail" // 发/收货人 详情
    const val API_ADD_DELIVER_RECEIVING = "$BASE_URL/deliverer/add" // 添加 发货人
    const val API_UPDATE_DELIVER_RECEIVING = "$BASE_URL/deliverer/update" // 修改 发/收货人
    const val API_DEL_DELIVER_RECEIVING = "$BASE_URL/deliverer/del" // 删除 发/收货人
    const val API_DEFAULT_DELIVER_RECEIVING = "$BASE_URL/deliverer/setDefault" // 设置默认发/收货人
    const val API_COMPANY_GETDEFAULT = "$BASE_URL/deliverer/getDefault" // 获取 默认发/收货人
    const val API_ORDER_BATCHPREPAY = "$BASE_URL/order/batchPrePay" // 订单分段支付
    const val API_ORDER_BATCHRG = "$BASE_URL/order/batchRG" //  订单分段确认收货
    const val API_ORDER_LIST = "$BASE_URL/order/list" // 订单列表
    const val API_ORDER_REVOKE = "$BASE_URL/order/revoke" // 撤单
    const val API_ORDER_DEL = "$BASE_URL/order/del" // 删除订单
    const val API_COMPANY_MODIFYINFO = "$BASE_URL/company/modifyInfo" // 修改公司主要联系人信息
    const val API_COMPANY_DETAIL = "$BASE_URL/company/detail" // 营业执照认证获取详情
    const val API_COMPANY_INFO = "$BASE_URL/company/info" // 货主获取公司信息
    const val API_FLOW_CASH = "$BASE_URL/flow/cash" // 资金流水 支出资金
    const val API_FLOW_LIST = "$BASE_URL/flow/list" // 资金流水 列表
    const val API_BILLSTATISTICS = "$BASE_URL/bill/billStatistics" // 账单统计
    const val API_BILL_DETAIL = "$BASE_URL/bill/detail" // 账单详情
    const val API_ORDER_WBSTATISTICS = "$BASE_URL/order/wbStatistics" // 统计微班与货运金额
    const val API_BILL_LIST = "$BASE_URL/bill/list" // 账单列表
    const val API_BILL_CONFDETAIL = "$BASE_URL/bill/confDetail" // 账单配置
    const val API_ORDER_PAY = "$BASE_URL/order/pay" // 支付 月结账号(货主端)
    const val API_ORDER_MODIFY = "$BASE_URL/order/modify" // 修改订单
    /**
     * Same string as API_MODIFY_RECEIPTURL, so both names reach one endpoint.
     */
    const val API_ORDER_MODIFYRECEIPTURL = "$BASE_URL/order/modifyReceiptUrl" // 修改回单
    const val API_BILL_MODIFYCONF = "$BASE_URL/bill/modifyConf" // 月结账号
    const val API_ORDER_CLOSEORDER = "$BASE_URL/order/closeOrder" // 关闭订单
    const val API_ORDER_SUBMITVERIFY = "$BASE_URL/order/submitVerify" // 异议单提交审核
    const val API_LINE_GETLIST = "$BASE_URL/line/getList" // 获取常用线路列表
    const val API_LINE_DEL = "$BASE_URL/line/del" // 删除常用线路
    const val API_MODIFY_RECEIPTURL = "$BASE_URL/order/modifyReceiptUrl" // 重新上传回单图片
    /**
     * Same string as API_LINE_GETLIST, so both names reach one endpoint.
     */
    const val API_USUAL_ADDRESS = "$BASE_URL/line/getList" // 常用线路
    const val API_HISTORY_ADDRESS = "$BASE_URL/line/historyAddr" //历史取收地址地址
    /**
     * The path stops at "/version", with no action segment after the resource name as most other
     * entries have.
     */
    const val API_VERSION = "$BASE_URL/version"//版本
    const val API_LON_LAT = "$BASE_URL/loc/loc"//位置上传
    const val API_NO_PAYEE = "$BASE_URL/qcc/info"//无货管理列表
    const val API_FEN_PAY = "$BASE_URL/order/sectionPay"//分段支付
    const val API_FEN_PAY_DETAIL = "$BASE_URL/order/detail"//分段详情
    const val API_DIRECT_PAY = "$BASE_URL/order/payDirect"//直接支付
    const val API_LINE_SAVE = "$BASE_URL/line/save"//保存常用线路

}
