/*
 * Holds the client's catalogue of server addresses as string constants, plus one helper that
 * builds a deep link. Nearly every address is a path concatenated onto DOMAIN, which is itself
 * HTTPS plus IP, so moving the server host means editing IP alone. The exceptions are the three
 * relative /i2dbank-portal4h paths, the absolute weather-icon address and the helper's fixed
 * prefix. Every field is a static final String set from a constant expression, so the Java
 * compiler copies each value into the classes that read it, and an edit here reaches those callers
 * only once they are recompiled. The class keeps no mutable state and needs no call order.
 */
package com.draretia.haipi.common;

/**
 * 接口定义
 *
 */
public class NetConstant {
    public static final String IP = "www.shop-portal.example";

    public static final String PORT = "";

    /**
     * Ends with "//" because DOMAIN appends IP straight after it with no separator; dropping the
     * slashes would fuse the scheme and the host into one invalid string.
     */
    public static final String HTTPS = "https://";
    public static final String DOMAIN = HTTPS + IP;
    public static final String PICTURE_URL = DOMAIN; // 图片地址前缀
    /**
     * Paths in this class end in .jhtml, .jspx or .sjspx, or, for the /sale/fastOrder group, in no
     * suffix at all; the suffix is part of the address the server matches, so it must be copied
     * exactly whenever a path is edited or a new one is added.
     */
    public static final String URL_LOGIN = DOMAIN + "/mobile/member/login.jhtml"; // 登陆接口
    public static final String URL_GET_USER_INFO = DOMAIN + "/mobile/member/userinfo.jspx"; // 获取用户信息
    /**
     * Both this and GET_FORGET_PWD_CODE further down sit under /common/sms rather than /mobile, so
     * a change to the /mobile prefix does not reach them.
     */
    public static final String GET_CODE = DOMAIN + "/common/sms/sendRegisterMsg.jhtml"; // 获取验证码接口
    public static final String REGISTER = DOMAIN + "/mobile/member/doRegister.jhtml"; // 注册接口
    public static final String RETRI_PWD = DOMAIN + "/mobile/member/forgotPassword.jhtml"; // 找回密码接口
    public static final String GET_NES_NOTI = DOMAIN + "/mobile/news.jhtml"; // 获取消息接口
    public static final String NOTI = DOMAIN + "/mobile/notice/queryNoticeList.jhtml"; // 通知列表
    public static final String NOTIFICATION_DETAIL = DOMAIN + "/mobile/notice/queryMobileContent.jhtml"; // 通知详情
    /**
     * Shares the path commit_feedback.jspx with FEEDBACK below. FEEDBACK ends in "?" so parameters
     * can be appended to it directly, while this address takes a query only after a caller adds
     * the "?" itself.
     */
    public static final String SUBMIT_USER_OPINION =
            DOMAIN + "/mobile/member/commit_feedback.jspx"; // 提交-投诉建议接口
    public static final String UPDATE_COMPLAIN = DOMAIN + "/mobile/member/tenement_update.jhtml";
    public static final String COMMIT_SHOPS = DOMAIN + "/mobile/member/pay/commit_shops.jspx"; // 提交-验证界面
    public static final String AUTHEN_STORE = DOMAIN + "/mobile/member/pay/stores.jspx";//获取实名认证页面界面列表
    public static final String ALREADY_OPEN_GET = DOMAIN + "/mobile/member/payment/pay.jspx";//查询已开店可用提现账户
    public static final String ENCRYPT_PROTOCOL = DOMAIN + "/mobile/getEncryptProtocol.jspx"; // 查询加密协议


    public static final String ALI_UP_DOWN = DOMAIN +"/sale/goods/aliStatusModify.sjspx";//上架下架
    /**
     * Not built on DOMAIN: it names its own host over plain http and already carries a query
     * string, so changing IP leaves it untouched, and any extra parameter has to be joined with
     * "&", not "?".
     */
    public static final String WEATHER_ICON_URL =
            "http://api.avatardata.cn/WeatherWord/IconList?key=YOUR_AVATARDATA_KEY"; // 获取天气图标地址信息

    public static final String MODIFY_GOODS = DOMAIN +"/sale/goods/modifyGoods.sjspx";//编辑已发布的商品详情
    /**
     * The /sale/fastOrder addresses here have no file suffix, unlike their neighbours, so code
     * that derives one address from another by swapping the suffix would not fit them.
     */
    public static final String ALIPAY_PREORDER = DOMAIN + "/sale/fastOrder/createAlipayPreOrder";// 支付宝快店，生成订单
    public static final String CANCEL_HOT = DOMAIN + "/sale/fastOrder/cancelHot";// 取消收银员
    public static final String ADD_HOT = DOMAIN + "/sale/fastOrder/addHot";// 设置收银员
    public static final String CASH_PAY_ORDER = DOMAIN + "/sale/fastOrder/createCashOrder";// 现金快店，生成订单
    public static final String GET_NOTICE_TODO = DOMAIN +"/mobile/member/workflow/all_task_notice_list.jspx";
    public static final String GET_APPLY_LIST_NEW = DOMAIN + "/mobile/member/workflow/apply_list.jspx"; // 申请列表
    public static final String QUERY_SERVICE =
            DOMAIN + "/mobile/member/serviceName.jhtml"; // 获取当前所签服务接口

    public static final String GET_ALL_LEVELS = DOMAIN + "/mobile/member/getAllLevels.jspx"; // 获取所有级别信息
    public static final String GET_STORE_MALL = DOMAIN +"/mobile/member/workflow/mall_stores.jspx";
    /**
     * ORDERED_ALI uses .jhtml while the other /sale/storePay addresses use .sjspx; the suffix
     * differs within one folder, so each must be kept as written.
     */
    public static final String ORDERED_ALI = DOMAIN + "/sale/storePay/orderedAli.jhtml";//  查询是否已经订购自开店
    public static final String RENEWAL = DOMAIN + "/sale/storePay/renewal.sjspx";// 续期
    public static final String STORE_PAY_WAYS = DOMAIN + "/sale/storePay/storePayWays.sjspx"; // 门店支付方式
    public static final String STORE_PRICES = DOMAIN + "/sale/storePay/storePrices.sjspx"; // 门店价格
    public static final String NOTIFY_SERVER = DOMAIN + "/sale/storePay/notifyServer.sjspx"; // 通知服务器支付结果
    public static final String QUERY_ACCOUNT_STATUS =
            DOMAIN + "/sale/store/queryAccountStatus.jhtml"; // 查询浦发分账户开通情况接口
    /**
     * OPEN_ACCOUNT, ACCOUNT_MANAGER and GRC_FINANCE_URL hold only a path, with no scheme or host,
     * so a caller has to put a base address in front before loading them; edits to IP, HTTPS or
     * DOMAIN do not affect these three.
     */
    public static final String OPEN_ACCOUNT =
            "/i2dbank-portal4h/account/openAccountPrompt.jhtml"; // 开通浦发分账户
    public static final String ACCOUNT_MANAGER =
            "/i2dbank-portal4h/acctmanage/eAcctHome.jhtml"; // 账户管理
    public static final String GRC_FINANCE_URL =
            "/i2dbank-portal4h/custom/wallet.jhtml"; // 资金流水查询
    /**
     * Points at resetSavePwd, while RESET_PASSWORD further down points at resetCheckPwd; the
     * Chinese comments on the two read alike, so choose between them by path.
     */
    public static final String RESET_SUBMIT = DOMAIN +
            "/mobile/member/resetSavePwd.jspx";// 重置密码
    public static final String WALLET_INFO = DOMAIN + "/mobile/member/pay/wallet_info.jspx"; // 获取钱包信息(包括钱包和转账记录)
    public static final String WALLET_INFO_RECORD = DOMAIN + "/mobile/member/pay/wallet_info_record.jspx"; // 钱包记录
    public static final String WALLET_URL = DOMAIN + "/mobile/member/pay/balance.jspx"; // 获取钱包信息
    public static final String UPDATE_STORE_IMG = DOMAIN + "/mobile/storefront_update.jspx"; // 上传店面图片
    public static final String UPDATE_BUSINESSMAN_INFO = DOMAIN + "/mobile/store_update.jspx"; // 更新商家信息
    public static final String VERIFY_NEW_PHONE = DOMAIN +
            "/mobile/member/modify_phone.jspx";// 更改手机号

    /**
     * The four phone-change addresses are declared as new-code, verify-old, old-code and
     * verify-new; that order is only textual and sets no order of calls.
     */
    public static final String GET_NEW_PHONE_CODE = DOMAIN +
            "/mobile/member/get_new_phone_randcode.jspx";// 获取更换的新手机验证码

    public static final String VERIFY_OLD_PHONE = DOMAIN +
            "/mobile/member/proof_old_phone_randcode.jspx";// 验证原手机验证码

    public static final String GET_OLD_PHONE_CODE = DOMAIN +
            "/mobile/member/get_old_phone_randcode.jspx";// 获取原手机验证码

    public static final String USER_INFO_UPDATE = DOMAIN +
            "/mobile/member/userinfo_update.jspx";// 更改用户信息

    /**
     * Holds exactly the same string as USER_INFO_UPDATE just above. The two are separate
     * constants, each inlined into its own callers, so a move of that server path needs both
     * edited.
     */
    public static final String USER_INFO_UPDATE_NO = DOMAIN +
            "/mobile/member/userinfo_update.jspx";// 不更改用户信息

    public static final String GET_STORE_LIST = DOMAIN +
            "/mobile/member/storefront_list.jspx";// 获取商铺列表的接口

    public static final String GET_ERWEIMA_SHOP = DOMAIN +
            "/mobile/member/pay/list_shop.jspx";// 获取二维码绑定的商家列表

    public static final String BIND_ERWEIMA = DOMAIN +
            "/mobile/member/pay/bind_shop.jspx";// 绑定二维码

    public static final String UPDATE_SHOP = DOMAIN +
            "/mobile/member/pay/update_shop.jspx";// 商家信息修改

    public static final String TENANT_MALL = DOMAIN +
            "/mobile/member/pay/malls.jspx";// 获取归属商城下所有租户

    public static final String CLIENT_MANAGER = DOMAIN +
            "/mobile/member/pay/clientManagers.jspx";// 客户经理

    /**
     * MOBILE_TOAST carries no comment of its own; its value is just DOMAIN plus the
     * mobile_toast.jspx path under /mobile/member/pay.
     */
    public static final String MOBILE_TOAST = DOMAIN +
            "/mobile/member/pay/mobile_toast.jspx";

    public static final String BANK_LIST = DOMAIN +
            "/mobile/member/pay/bank_list.jspx";// 获取银行卡种类列表

    public static final String APPLY_SHOP = DOMAIN +
            "/mobile/member/pay/apply_shop.jspx";// 商家开通申请

    public static final String TRANS_RECORD = DOMAIN +
            "/mobile/member/pay/transaction_record.jspx";// 获取转账记录

    public static final String TRANS_HISTORY = DOMAIN +
            "/mobile/member/pay/hist_transaction_record.jspx";// 获取历史转账记录(三个月)

    public static final String DATA_SUBMISSION = DOMAIN +
            "/mobile/member/pay/data_submission.jspx";// 提交各项资料

    public static final String DATA_UPDATE = DOMAIN +
            "/mobile/member/pay/data_update.jspx";// 审核未通过后的素材更新修改

    public static final String BUSINESS_CLASSIFY = DOMAIN +
            "/mobile/member/pay/business_classify.jspx";// 获取行业种类

    public static final String GET_PAY_LIST = DOMAIN +
            "/mobile/member/payment_list.jspx";//支付相关列表

    public static final String PAY_DETAIL = DOMAIN +
            "/mobile/member/payment_detail.jspx";//支付详情

    /**
     * The workflow *_type.jspx addresses from here through ADVISE_COMPLANIN_DATA differ only in
     * the short file name before the suffix, so a mistyped letter there points at a different
     * server page without any compile error.
     */
    public static final String ZULIN_DATA = DOMAIN +
            "/mobile/member/workflow/zljyfw_type.jspx";

    public static final String ZHAOSHANG_DATA = DOMAIN +
            "/mobile/member/workflow/zsfw_type.jspx";

    public static final String YOUCHANG_DATA = DOMAIN +
            "/mobile/member/workflow/ycfw_type.jspx";

    public static final String SHESHI_BAOXIU_XIALA = DOMAIN +
            "/mobile/member/workflow/ssbx_type.jspx";//获取设施保修分类

    public static final String KAIPU_DATA = DOMAIN +
            "/mobile/member/workflow/kpqj_type.jspx";
    public static final String ADVISE_COMPLANIN_DATA = DOMAIN +
            "/mobile/member/workflow/tsjy_type.jspx";

    /**
     * ZX_APPLY_DETAIL and ZX_DETAIL_FINISH share the /mobile/member/workflow folder with
     * GET_APPLY_LIST_NEW and UP_LOAD_APPLY_NEW; a rename of that folder on the server touches all
     * of them.
     */
    public static final String ZX_APPLY_DETAIL = DOMAIN +
            "/mobile/member/workflow/apply_detail.jspx";

    public static final String ZX_DETAIL_FINISH = DOMAIN +
            "/mobile/member/workflow/deal_apply2.jspx";

    public static final String GET_SECRET_STRING = DOMAIN +
            "/mobile/member/payment/queryOpenAccountStatus.jspx";//查询开通三方账户接口


    /**
     * Same string as GET_STORE further down; the value is inlined separately wherever each name is
     * used.
     */
    public static final String GET_AUTO_CODE = DOMAIN +
            "/sale/store/getStore.sjspx";//获取自销直营单号

    public static final String QUERY_STORE = DOMAIN +
            "/sale/store/queryStore.sjspx";//查询门店

    public static final String CREATE_STORE = DOMAIN +
            "/sale/store/createStore.sjspx";//创建门店

    public static final String XIANXIA_EDIT_STORE = DOMAIN +
            "/sale/store/editStore.sjspx";//编辑线下门店

    public static final String DELETE_XIANXIA_STORE = DOMAIN +
            "/sale/store/deleteStore.sjspx";//删除线下门店

    /**
     * The /sale/order statistics addresses from here through QUERY_STORE_ORDER_FOR_CUSTOMER all
     * use the .sjspx suffix and differ only in the final file name.
     */
    public static final String QUERY_STORE_GOODS_FOR_MONTH = DOMAIN +
            "/sale/order/queryStoreGoodsForMonth.sjspx";//查询门店商家商品统计

    public static final String QUERY_STORE_ORDER_FOR_MONTH = DOMAIN +
            "/sale/order/queryStoreOrderForMonth.sjspx";//查询门店商家订单统计

    public static final String QUERY_STORE_BILL_BYDATE = DOMAIN +
            "/sale/order/queryStoreBillByDate.sjspx";//查询商家本月流水

    public static final String QUERY_STORE_ORDER_FOR_DATE = DOMAIN +
            "/sale/order/queryStoreOrderForDate.sjspx";//查询商家首次交易时间与末次交易时间

    public static final String QUERY_STORE_SALE_BY_TODAY = DOMAIN +
            "/sale/order/queryStoreSaleByToday.sjspx";//查询商家今日销售金额

    public static final String QUERY_STORE_TRANSACTION_RECORD = DOMAIN +
            "/sale/order/queryStoreTransactionRecord.sjspx";//查询商家交易记录


    public static final String QUERY_STORE_ORDER_BY_DATE = DOMAIN +
            "/sale/order/queryStoreOrderByDate.sjspx";//查询某天订单交易统计

    public static final String QUERY_STORE_ORDER_FOR_CUSTOMER = DOMAIN + "/sale/order/queryStoreOrderForCustomer.sjspx";

    // 营收报表
    public static final String REVENUE_REPORT_SURVEY = DOMAIN + "/sale/report/orderSurvey.sjspx";// 订单概况
    /**
     * The revenue report addresses come in survey and list pairs for orders, products and
     * customers, all under /sale/report with the .sjspx suffix.
     */
    public static final String REVENUE_REPORT_LIST = DOMAIN + "/sale/report/orderList.sjspx";// 订单列表
    public static final String REVENUE_PRODUCT_SURVEY = DOMAIN + "/sale/report/productSurvey.sjspx";// 商品概况
    public static final String REVENUE_PRODUCT_LIST = DOMAIN + "/sale/report/productList.sjspx";// 商品列表
    public static final String REVENUE_CUSTOMER_SURVEY = DOMAIN + "/sale/report/customerSurvey.sjspx";// 客户概况
    public static final String REVENUE_CUSTOMER_LIST = DOMAIN + "/sale/report/customerList.sjspx";// 客户列表

    // 名片
    public static final String CREATE_CUSTOMER = DOMAIN + "/sale/customer/createCustomer.sjspx";// 创建客户(名片)
    /**
     * Ends in customerList1, a different server path from CUSTOMER_LIST (customerListForPage)
     * further down, although both carry the same Chinese comment.
     */
    public static final String CUSTOMER_LIST1 =
            DOMAIN + "/sale/customer/customerList1.sjspx";// 查询客户列表
    public static final String CUSTOMER_DETAIL = DOMAIN + "/sale/customer/detail.sjspx";// 查询客户详情
    public static final String SEARCH_CATEGORY = DOMAIN + "/sale/goods/searchCategory.sjspx";//查询商家分类


    public static final String CUSTOMER_GRADE_LIST =
            DOMAIN + "/sale/customerTrade/customerGradeList.sjspx";// 查询意向客户等级列表
    public static final String CREATE_PRODUCT_LABEL = DOMAIN + "/sale/productLabel/createProductLabel.sjspx";// 创建产品标签
    public static final String CREATE_STAFF = DOMAIN + "/sale/staff/createStaff.sjspx";// 创建员工
    /**
     * Ends in "?", so the caller appends name=value pairs directly. For example,
     * QUERY_RESOURCE_PERMISSIONS + "roleId=5" gives
     * ".../queryRolePermissionForPage.sjspx?roleId=5"; adding another "?" in front of the pairs
     * would make the first parameter name begin with "?".
     */
    public static final String QUERY_RESOURCE_PERMISSIONS = DOMAIN + "/sale/permission/queryRolePermissionForPage.sjspx?";// 查询角色字段的权限

    /**
     * Order-entry addresses come in pairs: the NEW_ names point at suffix-free /sale/fastOrder
     * paths, the others at /sale/deliveryOrder .sjspx paths. Both members of each pair stay
     * defined, so the constant a caller picks decides which server endpoint it reaches.
     */
    public static final String QUERY_PRODUCT_LIST_PLACE_ORDER =
            DOMAIN + "/sale/deliveryOrder/queryProductList.sjspx";//下单时产品信息列表
    public static final String NEW_QUERY_PRODUCT_LIST_PLACE_ORDER =
            DOMAIN + "/sale/fastOrder/productList";//下单时产品信息列表
    public static final String QUERY_PRODUCT_LIST = DOMAIN + "/sale/goods/queryProductList.sjspx";//商品列表
    public static final String QUERY_FOR_PRODUCTLIST = DOMAIN + "/sale/deliveryOrder/queryDeliveryOrderList.sjspx";//发货单列表
    public static final String NEW_QUERY_FOR_PRODUCTLIST =
            DOMAIN + "/sale/fastOrder/list";//发货单列表
    public static final String PLACE_ORDER_PRODUCT_DETAIL =
            DOMAIN + "/sale/deliveryOrder/queryProductDetail.sjspx";//下单时产品详情
    /**
     * EDIT_DELIVERY_ORDER targets finishDelivery.sjspx, while its NEW_ partner targets
     * /sale/fastOrder/edit; the two names do not mirror the path names.
     */
    public static final String EDIT_DELIVERY_ORDER = DOMAIN + "/sale/deliveryOrder/finishDelivery.sjspx";//发货单完成收款
    public static final String NEW_EDIT_DELIVERY_ORDER =
            DOMAIN + "/sale/fastOrder/edit";//发货单完成收款
    public static final String PRODUCT_STOCK_MODIFY =
            DOMAIN + "/sale/fastOrder/productStockModify";//多规格商品编辑
    public static final String SAVE_DELIVERY_ORDER = DOMAIN + "/sale/deliveryOrder/addDeliveryOrder.sjspx";//发货单保存新增
    public static final String DELIVER_URL = DOMAIN + "/sale/deliveryOrder/deliverUrl.jhtml";//发货单地址
    /**
     * Same purpose line as QUERY_TOTAL_INFO near the end of the class, but on the fastOrder path
     * without a suffix, whereas QUERY_TOTAL_INFO uses /sale/deliveryOrder with .sjspx.
     */
    public static final String NEW_QUERY_TOTAL_INFO =
            DOMAIN + "/sale/fastOrder/totalInfo";//查询快店统计信息
    public static final String ADD_FAST_ORDER =
            DOMAIN + "/sale/fastOrder/add";//创建快店产品
    public static final String CLEAR_DELIVERY_ORDER = DOMAIN + "/sale/deliveryOrder/clearDeliveryOrder.sjspx";//清空下单列表
    public static final String QUERY_PRODUCT_STOCKIN = DOMAIN + "/sale/goods/queryProductStockIn.sjspx"; // 查询商品入库
    public static final String QUERY_STOCKIN_TOTAL_INFO = DOMAIN + "/sale/goods/queryStockInTotalInfo.sjspx"; // 查询商品入库统计信息
    /**
     * The OLD_ constant keeps the /sale/goods .sjspx address and the next line the /sale/fastOrder
     * address; both describe the same step, so they are told apart by prefix only.
     */
    public static final String OLD_QUERY_STOCK_IN_PRODUCT_LIST = DOMAIN + "/sale/goods/queryStockInProductList.sjspx";//入库商品添加的时候
    public static final String QUERY_STOCK_IN_PRODUCT_LIST = DOMAIN + "/sale/fastOrder/productStockList";//入库商品添加的时候
    public static final String ADD_STOCK_IN = DOMAIN + "/sale/goods/addStockIn.sjspx"; // 添加入库单
    /**
     * The /sale/eshop addresses use .sjspx, but E_STORE_AUTH sits under /sale/alibaba/auth even
     * though its name starts with E_STORE like its neighbours.
     */
    public static final String ADD_E_SHOP = DOMAIN + "/sale/eshop/addEshop.sjspx";
    public static final String E_SHOP_LIST = DOMAIN + "/sale/eshop/eshopList.sjspx"; // 店铺列表
    public static final String E_STORE_AUTH_LIST = DOMAIN + "/sale/eshop/authList.sjspx"; // 店铺授权列表
    public static final String E_STORE_CANCEL_AUTH = DOMAIN + "/sale/eshop/cancelAuth.sjspx"; // 取消店铺授权
    public static final String E_STORE_AUTH = DOMAIN + "/sale/alibaba/auth/getAuthUrl.sjspx"; // 获取阿里授权地址
    public static final String QUERY_STOCK_IN = DOMAIN + "/sale/goods/queryStockIn.sjspx"; // 查询入库单
    public static final String FINISH_STOCK_IN = DOMAIN + "/sale/goods/finishStockIn.sjspx"; // 完成入库单
    public static final String OLD_GOODS_SYNC = DOMAIN + "/sale/goods/oldGoodsSync.sjspx";
    public static final String FAST_ADD_STORE = DOMAIN + "/sale/goods/fastAddStore.sjspx"; // 快速入库
    public static final String GET_ATTR_ITEM = DOMAIN + "/sale/goods/getAttrItem.sjspx"; // 获取属性项

    //权限相关接口
    public static final String REQUEST_PERMISSION =
            DOMAIN + "/sale/permission/permissionInterceptor.sjspx?";//请求权限服务
    /**
     * The permission group mixes addresses with and without a trailing "?": REQUEST_PERMISSION,
     * ADD_ROLE, EDITING_ROLE and QUERY_ALL_RESOURCES accept a query appended directly, while
     * ROLE_LIST, SET_ROLE_PERMISSION and QUERY_USER_PERMISSION need the caller to add "?" first.
     */
    public static final String ROLE_LIST = DOMAIN + "/sale/permission/roleList.sjspx";//查询角色列表
    public static final String ADD_ROLE = DOMAIN + "/sale/permission/addRole.sjspx?";//添加角色
    public static final String EDITING_ROLE = DOMAIN + "/sale/permission/editRole.sjspx?";//编辑角色
    public static final String QUERY_ALL_RESOURCES = DOMAIN + "/sale/permission/queryResourceList.sjspx?";//查询所有权限
    public static final String SET_ROLE_PERMISSION =
            DOMAIN + "/sale/permission/setRolePermission.sjspx";//编辑角色字段的权限
    public static final String QUERY_USER_PERMISSION = DOMAIN + "/sale/permission/queryUserPermission.sjspx";//个人拥有的权限
    public static final String QUERY_ATTR_DETAIL = DOMAIN + "/sale/goods/queryAttrDetail.sjspx";//商品属性列表（新增编辑使用）
    public static final String ADD_GOODS = DOMAIN + "/sale/goods/addGoods.sjspx";//新增商品
    public static final String SEARCH = DOMAIN + "/mobile/search.jhtml";//搜索
    public static final String SET_AUTO_GENCODE = DOMAIN + "/sale/store/setAutoGenCode.sjspx"; // 检查自动生成商品编码
    public static final String QUERY_SENDER = DOMAIN + "/sale/sender/querySender.sjspx";//获取默认发件地址
    /**
     * The property-service addresses down to PROPERTY_NOTIFY_SERVER are all .jspx under
     * /mobile/member, except GET_TN, which lives under /circle.
     */
    public static final String PROPERTY_SERVICE_ADDR_LIST = DOMAIN + "/mobile/member/propertyServiceAddrList.jspx";//获取物业费缴费地址
    public static final String PROPERTY_SERVICE_LIST = DOMAIN + "/mobile/member/propertyServiceList.jspx";//获取物业费列表
    public static final String PROPERTY_SERVICE_DETAIL = DOMAIN + "/mobile/member/propertyServiceDetail.jspx";//物业费
    public static final String PROPERTY_SERVICE_PAYWAY = DOMAIN + "/mobile/member/propertyServicePayWay.jspx";//物业费支付方式
    public static final String PROPERTY_SERVICE_PAY = DOMAIN + "/mobile/member/propertyServicePay.jspx";//物业费支付

    public static final String PROPERTY_SERVICE_ORDER_LIST = DOMAIN + "/mobile/member/propertyServiceOrderList.jspx";// 物业费订单列表
    public static final String PROPERTY_SERVICE_ORDER_PAY = DOMAIN + "/mobile/member/propertyServiceOrderPay.jspx";// 物业费再次支付
    /**
     * GET_TN is the only address under /circle, so a rename of the /mobile tree leaves it
     * untouched.
     */
    public static final String GET_TN =
            DOMAIN + "/circle/get_paytn.jspx"; // 获取数据接口

    public static final String PROPERTY_NOTIFY_SERVER =
            DOMAIN + "/mobile/member/notifyServer.jspx"; // 通知我们的缴费成功接口
    public static final String LOGISTICS_QUERY_LIST = DOMAIN + "/sale/logisticsOrder/queryList.sjspx";//提醒物流列表
    public static final String DO_REMINDER_ORDER = DOMAIN + "/sale/logisticsOrder/doReminder.sjspx";//物流提醒
    public static final String ONE_KEY_REMINDER = DOMAIN + "/sale/logisticsOrder/onekeyReminder.sjspx";//一键提醒
    public static final String UNIFIED_ORDER = DOMAIN + "/sale/pay/unifiedOrder.sjspx";//统一下单



    /**
     * Points at resetCheckPwd; RESET_SUBMIT higher up points at resetSavePwd, so the two are
     * different server pages despite matching comments.
     */
    public static final String RESET_PASSWORD =
            DOMAIN + "/mobile/member/resetCheckPwd.jspx";// 重置密码


    public static final String UPDATE_VERSION = DOMAIN +
            "/mobile/member/update_apk.jhtml";//安卓版本更新

    public static final String DOWNLOAD = DOMAIN +
            "/mobile/app_address.jhtml";//App下载地址

    public static final String GET_MY_MESSAGE = DOMAIN +
            "/mobile/member/get_my_feedback_list.jspx";//公益回复列表

    public static final String GET_PUBLIC_MESSAGE = DOMAIN +
            "/mobile/member/get_feedback_list.jspx";//公益管理列表

    public static final String PUSH_DETAIL = DOMAIN +
            "/mobile/member/message_detail.jspx";//推送消息详情

    /**
     * Ends in "?" and shares its path with SUBMIT_USER_OPINION; FEEDBACK + "content=x" forms a
     * full query, whereas the same append on the other constant would not.
     */
    public static final String FEEDBACK = DOMAIN +
            "/mobile/member/commit_feedback.jspx?";//意见反馈

    /**
     * Holds the same string as QUERY_NEWS_LIST further down, so a change to the news list path
     * needs both names edited.
     */
    public static final String NEWS = DOMAIN +
            "/mobile/news/queryNewsList.jhtml";//首页头条

    /**
     * Ends in "?id=" so the caller appends only the raw identifier: NEWS_DETAIL + "42" gives
     * ".../readNews.jhtml?id=42". READ_NEWS below is the same path with no query, so its
     * parameters must be added with a leading "?" by the caller.
     */
    public static final String NEWS_DETAIL = DOMAIN +
            "/mobile/news/readNews.jhtml?id=";//首页头条的详情

    public static final String READ_NEWS = DOMAIN +
            "/mobile/news/readNews.jhtml";//标记为已读

    /**
     * Ends in "city=" and the caller's value is appended as-is, so a city name with spaces or
     * non-ASCII characters has to be URL-encoded first, for example with URLEncoder.encode(city,
     * "UTF-8"), or the query will be malformed.
     */
    public static final String WEATHER_URL =
            DOMAIN + "/mobile/get_weather.jhtml?city=";

    public static final String MY_POS_LIST = DOMAIN + "/mobile/member/pay/my_pos_list.jspx";//我的POS机列表

    public static final String GET_TRADE_WAY_DATA = DOMAIN + "/mobile/member/pay/queryCountByTradeWay.jspx";//获取交易方式统计信息

    /**
     * Holds the same string as SEARCH_DEAL_RECORD just below; the two names reach one server page.
     */
    public static final String CHEN_TEXT = DOMAIN + "/mobile/member/pay/queryOrderPage.jspx";//交易查询

    public static final String SEARCH_DEAL_RECORD = DOMAIN + "/mobile/member/pay/queryOrderPage.jspx";//交易查询

    public static final String SEARCH_STATUS_DETAIL = DOMAIN + "/mobile/member/pay/detail.jspx";//交易详情

    /**
     * The history query uses queryOrderHistoryPage.jspx and the current one queryOrderPage.jspx;
     * the page names differ by one word only.
     */
    public static final String SEARCH_DEAL_HIS_RECORD = DOMAIN + "/mobile/member/pay/queryOrderHistoryPage.jspx";//历史交易查询

    public static final String REBATE_RECORD = DOMAIN + "/mobile/member/pay/rebateRecord.jspx";//历史返点查询


    public static final String LAST_MONTH_REBATE = DOMAIN + "/mobile/member/pay/lastMonthRebate.jspx";//上个月返点查询

    public static final String HUIZONG_PAYTIME_FRAGMENT = DOMAIN + "/mobile/member/pay/queryCountByTradeDate.jspx";//交易汇总时间查询

    /**
     * Belongs to the elegant template set, whose other addresses (queryModels, templateCreate,
     * auth, upload, tool and simpleTemplateCreate) are spread through later parts of the class.
     */
    public static final String ELEGANT_QUERY_CATEGORY = DOMAIN + "/sale/eyesight/elegant/queryCategory.sjspx";

    public static final String HUIZONG_SEARCH_DETAIL = DOMAIN + "/mobile/member/pay//detail.jspx";//交易详情

    /**
     * MESSAGE_COUNT and MESSAGE_LIEBIAO both sit under /mobile/member, while the chat addresses
     * that follow sit directly under /mobile.
     */
    public static final String MESSAGE_COUNT = DOMAIN + "/mobile/member/message_count.jspx";


    public static final String MESSAGE_LIEBIAO = DOMAIN + "/mobile/member/message_list.jspx";//推送消息列表

    public static final String GETFRIENDS_CHAT = DOMAIN + "/mobile/getFriendList.jspx";//聊天

    public static final String COMMIT_CHAT = DOMAIN + "/mobile/commit_chat.jspx";//聊天

    public static final String GET_CONVERSATIONS_LIST = DOMAIN + "/mobile/getConversationList.jspx";//聊天列表

    /**
     * LOGOUT is .jspx under /mobile/member, while URL_LOGIN at the top is .jhtml on the same
     * folder.
     */
    public static final String LOGOUT = DOMAIN + "/mobile/member/logout.jspx";//退出登陆


    public static final String ELEGANT_QUERY_MODELS =
            DOMAIN + "/sale/eyesight/elegant/queryModels.sjspx";
    /**
     * Names the same path as ALI_SEND_GOODS_ADDRESS_LIST further down; only this one ends in "?",
     * so the choice between them decides whether the caller's query string needs its own leading
     * "?".
     */
    public static final String QUERY_ALIBABA_SENDGOODS_ADDRESSLIST =
            DOMAIN + "/sale/goods/queryAlibabaSendGoodsAddressList.sjspx?";// 获取发货地列表
    public static final String QUERY_NEWS_LIST = DOMAIN +
            "/mobile/news/queryNewsList.jhtml";//获取最新头条列表
    /**
     * The four store product category addresses share /sale/storeProductCate and differ only in
     * list, create, edit or delete in the file name.
     */
    public static final String STORE_PRODUCT_CATELIST = DOMAIN +
            "/sale/storeProductCate/storeProductCateList.sjspx";//获取商品分类列表
    public static final String CREATE_STORE_PRODUCT_CATE = DOMAIN +
            "/sale/storeProductCate/createStoreProductCate.sjspx";//新增自定义商品分类
    public static final String EDIT_STORE_PRODUCT_CATE = DOMAIN +
            "/sale/storeProductCate/editStoreProductCate.sjspx";//编辑自定义商品分类
    public static final String DELETE_STORE_PRODUCT_CATE = DOMAIN +
            "/sale/storeProductCate/deleteStoreProductCate.sjspx";//删除自定义商品分类

    // 简单模板
    public static final String ELEGANT_TEMPLATE_CREATE = DOMAIN + "/sale/eyesight/elegant/templateCreate.sjspx";                // 创建模板
    /**
     * ADD_SAVE_SENDER and EDIT_SAVE_SENDER sit in /sale/sender with QUERY_SENDER,
     * SET_DEFAULT_SENDER, DELETE_SENDER_ADDRESS and SENDER_QUERY_LIST, so a move of that folder
     * touches all six.
     */
    public static final String ADD_SAVE_SENDER = DOMAIN + "/sale/sender/addSaveSender.sjspx";
    public static final String EDIT_SAVE_SENDER = DOMAIN + "/sale/sender/editSaveSender.sjspx";
    /**
     * Same string as GET_AUTO_CODE near the top; both names reach getStore.sjspx.
     */
    public static final String GET_STORE = DOMAIN + "/sale/store/getStore.sjspx";
    public static final String ELEGANT_QUERY_AUTH_URL = DOMAIN + "/sale/eyesight/elegant/queryAuthUrl.sjspx";            // 获取授权地址
    public static final String ELEGANT_ISAUTH = DOMAIN + "/sale/eyesight/elegant/isAuth.sjspx";            // 查询是否已授权
    public static final String ELEGANT_UPLOAD_IMAGE = DOMAIN + "/sale/eyesight/elegant/uploadImage.sjspx";          // 上传图片接口
    public static final String ELEGANT_TOOL_ADD = DOMAIN + "/sale/eyesight/elegant/toolAdd.sjspx";          // 添加描述模板
    public static final String ELEGANT_DESCRIPTION_TEMPLATE_LIST = DOMAIN + "/sale/eyesight/elegant/descriptionTemplateList.sjspx";  // 获取描述模板列表
    /**
     * The basic set repeats names used by the elegant and standard sets with the segment basic in
     * the path; it has no descriptionTemplateList address among the shown constants.
     */
    public static final String BASIC_QUERY_CATEGORY = DOMAIN + "/sale/eyesight/basic/queryCategory.sjspx";                  // 查询宝贝的类目
    public static final String BASIC_ISAUTH = DOMAIN + "/sale/eyesight/basic/isAuth.sjspx";                  // 查询是否已授权
    public static final String BASIC_QUERY_AUTH_URL = DOMAIN + "/sale/eyesight/basic/queryAuthUrl.sjspx";                  // 获取授权地址
    public static final String BASIC_TEMPLATE_CREATE = DOMAIN + "/sale/eyesight/basic/templateCreate.sjspx";        // 创建模板
    public static final String SIMPLE_TEMPLATE_CREATE = DOMAIN + "/sale/eyesight/basic/simpleTemplateCreate.sjspx";
    public static final String BASIC_UPLOAD_IMAGE = DOMAIN + "/sale/eyesight/basic/uploadImage.sjspx";                    // 上传图片接口
    public static final String BASIC_TOOL_ADD = DOMAIN + "/sale/eyesight/basic/toolAdd.sjspx";                              // 添加描述模板
    /**
     * Sits directly under /sale/eyesight with the .jhtml suffix, outside the elegant, basic and
     * standard segments, so it belongs to none of the three sets.
     */
    public static final String CATEGORYID_TRANSFER =                                                                        // 联想字
            DOMAIN + "/sale/eyesight/categoryIdTransfer.jhtml";
    // 标准模板
    public static final String STANDARD_QUERY_AUTH_URL = DOMAIN + "/sale/eyesight/standard/queryAuthUrl.sjspx";            // 获取授权地址
    /**
     * Standard-set addresses reuse endpoint names from the elegant and basic sets with only the
     * path segment changed; each set has its own isAuth and queryAuthUrl, so renaming an endpoint
     * on the server may need the matching constant in every set edited.
     */
    public static final String STANDARD_ISAUTH = DOMAIN + "/sale/eyesight/standard/isAuth.sjspx";            // 查询是否已授权
    public static final String STANDARD_UPLOAD_IMAGE = DOMAIN + "/sale/eyesight/standard/uploadImage.sjspx";          // 上传图片接口
    public static final String STANDARD_TOOL_ADD = DOMAIN + "/sale/eyesight/standard/toolAdd.sjspx";          // 添加描述模板
    public static final String STANDARD_DESCRIPTION_TEMPLATE_LIST = DOMAIN + "/sale/eyesight/standard/descriptionTemplateList.sjspx";  // 获取描述模板列表
    public static final String STANDARD_QUERY_CATEGORY = DOMAIN + "/sale/eyesight/standard/queryCategory.sjspx";           // 查询宝贝的类目
    public static final String STANDARD_TEMPLATE_CREATE = DOMAIN + "/sale/eyesight/standard/templateCreate.sjspx";                // 创建模板
    public static final String STANDARD_SIMPLE_TEMPLATE_CREATE = DOMAIN + "/sale/eyesight/standard/simpleTemplateCreate.sjspx";

    // 名片
    public static final String CUSTOMER_LIST = DOMAIN + "/sale/customer/customerListForPage.sjspx";// 查询客户列表
    /**
     * CUSTOMER_LIST above uses customerListForPage; together with CREATE_CUSTOMER and
     * CUSTOMER_DETAIL earlier in the class, all customer addresses share /sale/customer.
     */
    public static final String CREATE_BATCH_CUSTOMER = DOMAIN + "/sale/customer/createBatchCustomer.sjspx";// 批量创建客户(名片)
    public static final String DELETE_CUSTOMER =
            DOMAIN + "/sale/customer/deleteCustomer.sjspx";// 删除客户
    public static final String EDIT_CUSTOMER =
            DOMAIN + "/sale/customer/editCustomer.sjspx";// 编辑客户

    /**
     * The four business classification addresses share /sale/businessClassify; DELETE_BUSINESS
     * drops the word Classify from its name while the path keeps it.
     */
    public static final String EDIT_BUSINESS_CLASSIFY =
            DOMAIN + "/sale/businessClassify/editBusinessClassify.sjspx";// 编辑行业分类
    public static final String BUSINESS_CLASSIFY_LIST =
            DOMAIN + "/sale/businessClassify/businessClassifyList.sjspx";// 获取行业分类列表
    public static final String DELETE_BUSINESS =
            DOMAIN + "/sale/businessClassify/deleteBusinessClassify.sjspx";// 删除行业分类
    public static final String CREATE_BUSINESS_CLASSIFY =
            DOMAIN + "/sale/businessClassify/createBusinessClassify.sjspx";// 创建行业分类
    public static final String DELETE_PRODUCT_LABEL = DOMAIN + "/sale/productLabel/deleteProductLabel.sjspx";// 删除产品标签
    public static final String EDIT_PRODUCT_LABEL = DOMAIN + "/sale/productLabel/editProductLabel.sjspx";// 编辑产品标签
    public static final String PRODUCT_LABEL_LIST = DOMAIN + "/sale/productLabel/productLabelList.sjspx";// 产品标签列表

    public static final String FIND_STAFF_ROLE = DOMAIN + "/sale/staff/findStaffRole.sjspx";//查询员工拥有的角色
    public static final String EDIT_STAFF = DOMAIN + "/sale/staff/editStaff.sjspx";//编辑员工信息
    public static final String STAFF_LIST = DOMAIN + "/sale/staff/staffList.sjspx";// 查询员工列表
    public static final String DELETE_STAFF = DOMAIN + "/sale/staff/deleteStaff.sjspx";// 删除员工
    public static final String CREATE_REPERTORY = DOMAIN + "/sale/repertory/createRepertory.sjspx";// 创建仓库
    public static final String REMOVE_STAFF = DOMAIN + "/sale/staff/removeStaff.sjspx";// 解除员工
    /**
     * Holds the same string as BATCH_DELETE_PRODUCT near the end of the class; both reach
     * batchDeleteProduct.sjspx.
     */
    public static final String DELETE_GOODS = DOMAIN + "/sale/goods/batchDeleteProduct.sjspx";// 删除商品
    public static final String ADD_BAR_CODE = DOMAIN + "/sale/goods/addBarCode.sjspx";// 设置条形码
    public static final String GET_BAR_CODE = DOMAIN + "/sale/goods/getBarCode.sjspx";//获取条形码
    /**
     * The three category attribute queries (plain, Sku and Ordinary) differ only in the path's
     * final word, so the server returns different attribute sets by path alone.
     */
    public static final String QUERY_ALIBABA_CATEGORY_ATTRS =
            DOMAIN + "/sale/goods/queryAlibabaCategoryAttrs.sjspx";
    public static final String QUERY_ALIBABA_CATEGORY_SKU_ATTRS =
            DOMAIN + "/sale/goods/queryAlibabaCategorySkuAttrs.sjspx";
    public static final String QUERY_ALIBABA_FREIGHT_LIST = DOMAIN + "/sale/goods/queryAlibabaFreightTemplateList.sjspx";   // 运费模板
    public static final String EDIT_REPERTORY = DOMAIN + "/sale/repertory/editRepertory.sjspx";// 编辑仓库
    /**
     * uploadGoodsDetailImageAndroid is a different path from UPLOAD_GOODS_DETAIL_IMAGE's
     * uploadGoodsDetailImage further down; the two names are easy to confuse.
     */
    public static final String UPLOAD_GOODS_IMAGE = DOMAIN + "/sale/goods/uploadGoodsDetailImageAndroid.sjspx";// 上传详情图片
    public static final String QUERY_ALIBABA_CATEGORY_ORDINARY_ATTRS =
            DOMAIN + "/sale/goods/queryAlibabaCategoryOrdinaryAttrs.sjspx";
    public static final String QUERY_PRODUCT_BY_BARCODE =
            DOMAIN + "/sale/goods/queryProductByBarCode.sjspx";
    public static final String QUERY_CASCADE_ATTR = DOMAIN + "/sale/goods/queryCascadeAttr.sjspx";//产品级联字段
    public static final String QUERY_CATEGORY_CHILDREN = DOMAIN +
            "/sale/goods/queryCategoryChildren.sjspx";//产品分类列表
    public static final String QUERY_CATEGORY_CHILDREN_BY_PATH = DOMAIN +
            "/sale/goods/queryCategoryChildrenByPath.sjspx";//产品分类获取
    public static final String MODIFY_OLD_GOODS = DOMAIN + "/sale/goods/modifyOldGoods.sjspx";//编辑旧版商品
    public static final String SET_GOODS_CONFIG = DOMAIN + "/sale/eshop/setGoodsConfig.sjspx";//产品上传到商城设置
    public static final String SYNCHRO_GOODS = DOMAIN + "/sale/eshop/synchroGoods.sjspx";//产品上传
    public static final String ALI_SEND_GOODS_ADDRESS_LIST =
            DOMAIN + "/sale/goods/queryAlibabaSendGoodsAddressList.sjspx";
    public static final String SYNCHRO_ORDER = DOMAIN + "/sale/eshop/synchroOrder.sjspx";//同步订单
    public static final String SET_ORDER_CONFIG = DOMAIN + "/sale/eshop/setOrderConfig.sjspx";//同步订单设置
    public static final String EDIT_ESHOP = DOMAIN + "/sale/eshop/editEshop.sjspx";// 编辑店铺
    public static final String QUERY_REPERTORY_LIST =
            DOMAIN + "/sale/repertory/queryRepertoryList.sjspx";//仓库列表
    /**
     * Three company-list addresses live in /sale/logisticsOrder: queryExpressCompanyList,
     * queryLogisticsCompanyList and queryCompanyList, plus QUERY_ALICOMPANY_LIST with a trailing
     * "?" further down.
     */
    public static final String QUERY_EXPRESS_COMPANY_LIST =
            DOMAIN + "/sale/logisticsOrder/queryExpressCompanyList.sjspx";//物流公司列表
    public static final String QUERY_LOGISTICS_COMPANYLIST =
            DOMAIN + "/sale/logisticsOrder/queryLogisticsCompanyList.sjspx";//1688物流公司列表
    public static final String WULIU_QUERY_COMPANY_LIST =
            DOMAIN + "/sale/logisticsOrder/queryCompanyList.sjspx";//物流公司列表
    public static final String QUERY_COMPANY_PRICE = DOMAIN + "/sale/logisticsOrder/queryCompany.sjspx";//获取物流价格
    /**
     * ADD_ORDER posts to addExpressOrder while ADD_ORDER_WULIU posts to addLogisticsOrder; the
     * names do not follow the path words.
     */
    public static final String ADD_ORDER = DOMAIN + "/sale/logisticsOrder/addExpressOrder.sjspx";//添加物流
    public static final String ADD_ORDER_WULIU = DOMAIN + "/sale/logisticsOrder/addLogisticsOrder.sjspx";//添加物流（1688）
    public static final String LOGISTICS_INFO_DETAIL = DOMAIN + "/sale/logisticsOrder/logisticsInfo.sjspx";//物流单详情
    public static final String POS_FRONT_LIST = DOMAIN + "/sale/store/posfront_list.jhtml";//支付宝商铺列表查询
    public static final String QUERY_ONLINE_STORE = DOMAIN + "/sale/store/queryOnlineStore.sjspx";//店铺列表查询
    /**
     * SUBMIT_SUBLET and RELIEVE sit under /mobile/member, while UPDATE_STOP_BUSY right after sits
     * directly under /mobile.
     */
    public static final String SUBMIT_SUBLET =
            DOMAIN + "/mobile/member/setSublet.jspx";//转租
    public static final String RELIEVE =
            DOMAIN + "/mobile/member/sublet_abate.jspx";//取消转租
    public static final String UPDATE_STOP_BUSY =
            DOMAIN + "/mobile/contribute_update.jspx";//停用账号
    public static final String GET_STORE_INFO = DOMAIN + "/sale/store/getStoreInfo.sjspx";//获取门店信息
    public static final String APPLY_TRIAL = DOMAIN + "/sale/store/doApplyTrial.jhtml";//申请试用
    /**
     * Recipient addresses live under /sale/recipientAddress and sender addresses under
     * /sale/sender; QUERY_ADDRESS_BY_ID further down uses a third folder, /sale/address.
     */
    public static final String ADD_ADDRESS = DOMAIN + "/sale/recipientAddress/addSave.sjspx"; // 添加一个收货人地址

    public static final String DELETE_RECEIVER_ADDRESS =
            DOMAIN + "/sale/recipientAddress/delete.sjspx"; // 删除一个收货人地址


    public static final String DELETE_SENDER_ADDRESS =
            DOMAIN + "/sale/sender/deleteSender.sjspx"; // 删除一个发件人地址


    public static final String UPLOAD_GOODS_DETAIL_IMAGE =
            DOMAIN + "/sale/goods/uploadGoodsDetailImage.sjspx"; // 上传商品详情图片

    public static final String UPDATA_RECEIVER_ADDRESS =
            DOMAIN + "/sale/recipientAddress/update.sjspx"; // 修改一个收货人地址

    public static final String RECEIVER_QUERY_LIST =
            DOMAIN + "/sale/recipientAddress/queryList.sjspx"; // 查询所有收货人地址


    public static final String SENDER_QUERY_LIST =
            DOMAIN + "/sale/sender/queryList.sjspx"; // 查询所有发件人地址


    /**
     * PUT_AWAY_PRODUCTS and STICK_PRODUCT are single-path toggles under /sale/goods; the on or off
     * state travels in the request, not in the address.
     */
    public static final String PUT_AWAY_PRODUCTS = DOMAIN +
            "/sale/goods/putAwayProducts.sjspx";//商品的上架下架

    public static final String STICK_PRODUCT = DOMAIN +
            "/sale/goods/stickProduct.sjspx";//商品的置顶

    public static final String QUERY_ADDRESS_BY_ID =
            DOMAIN + "/sale/address/queryAddressById.sjspx"; // 通过收货人或者发件人的id查信息

    public static final String QUERY_STAFF_ROLE = DOMAIN + "/sale/staff/queryStaffRole.sjspx";// 查询员工所拥有的权限列表

    public static final String SET_DEFAULT_SENDER =
            DOMAIN + "/sale/sender/setDefaultSender.sjspx"; // 设置默认发件地址
    public static final String CANCEL_ORDER = DOMAIN + "/sale/order/cancelOrder.sjspx";//取消订单
    public static final String PRODUCT_DETAIL = DOMAIN + "/sale/goods/queryProductDetail.sjspx";//商品详情
    /**
     * Ends in "?" so the order parameters are appended directly, whereas ORDER_LIST, ORDER_DETAIL
     * and the other /sale/order addresses around it need a caller-added "?".
     */
    public static final String CANCEL_ALI_ORDER = DOMAIN + "/sale/order/cancelAliOrder.sjspx?";//取消阿里订单
    public static final String QUERY_ALI_ORDER_DETAIL = DOMAIN + "/sale/order/queryAliOrderDetail.sjspx";//查询阿里订单详细
    public static final String ORDER_LIST = DOMAIN + "/sale/order/orderList.sjspx";//订单列表
    public static final String ORDER_DETAIL = DOMAIN + "/sale/order/orderDetail.sjspx";//订单详情
    public static final String DO_PAY = DOMAIN + "/sale/order/doPay.sjspx";//支付
    public static final String DO_REPAY = DOMAIN + "/sale/order/doRepay.sjspx";//重新支付
    public static final String DO_DELIVERY = DOMAIN + "/sale/order/doDelivery.sjspx";//发货
    public static final String SHIPPING_PAY_WAY = DOMAIN + "/sale/order/getPayWay.sjspx";//获取支付方式
    public static final String QUERY_THIRDORDER_ID = DOMAIN + "/sale/order/queryThirdOrderId.sjspx";//查询第三方订单号
    /**
     * Both COLLECT_PAY_WAY and SHIPPING_PAY_WAY end in getPayWay.sjspx, but under
     * /sale/supplementOrder and /sale/order respectively, so they are distinct server pages.
     */
    public static final String COLLECT_PAY_WAY = DOMAIN + "/sale/supplementOrder/getPayWay.sjspx";//获取补录的支付方式
    public static final String SUPPLE_MENT_ORDER = DOMAIN + "/sale/supplementOrder/doPay.sjspx";//补录


    /**
     * QUERYQR_BYTHIRDORDERID has no trailing "?", unlike QUERY_ALICOMPANY_LIST just below.
     */
    public static final String QUERYQR_BYTHIRDORDERID =
            DOMAIN + "/sale/order/queryQrByThirdOrderId.sjspx";//获取支付二维码

    public static final String QUERY_ALICOMPANY_LIST = DOMAIN + "/sale/logisticsOrder/queryAliCompanyList.sjspx?";

    public static final String QUERY_ALI_ORDER_LIST = DOMAIN + "/sale/order/queryAliOrderList.sjspx";//阿里购物车
    /**
     * From here to MODIFY_ORDER_PRICE every address ends in "?" except GET_PAYWAY_BY_ORDERID and
     * DELIVERY_SENDORDER_DUMMY, which take their query only after the caller adds "?".
     */
    public static final String LOGISTICS_SEND =
            DOMAIN + "/sale/order/logisticsSend.sjspx?";//订单发货

    public static final String OP_QUERY_ORDER_REFUND =
            DOMAIN + "/sale/order/opQueryOrderRefund.sjspx?";//获取退款信息
    public static final String GET_PAYWAY_BY_ORDERID =
            DOMAIN + "/sale/order/getPayWayByOrderId.sjspx";//获取支付方式
    public static final String DELIVERY_SENDORDER_DUMMY =
            DOMAIN + "/sale/order/opDeliverySendOrderDummy.sjspx";//虚假发货
    public static final String POSTPONE_CONFIRM_TIME =
            DOMAIN + "/sale/order/postponeConfirmTime.sjspx?";//延长收货
    public static final String BATCH_RATE_ORDER =
            DOMAIN + "/sale/order/batchRateOrder.sjspx?";//批量评价
    public static final String QUERY_ALILOGISTICS_DETAIL =
            DOMAIN + "/sale/logisticsOrder/queryAliLogisticsDetail.sjspx?";//查询阿里物流详情
    public static final String MODIFY_ORDER_PRICE =
            DOMAIN + "/sale/order/modifyOrderPrice.sjspx?";//修改订单金额
    /**
     * EDIT_ONLINE_STORE pairs with QUERY_ONLINE_STORE in /sale/store, while EDIT_ESHOP edits
     * through /sale/eshop; the two store edits are separate server pages.
     */
    public static final String EDIT_ONLINE_STORE = DOMAIN + "/sale/store/editOnlineStore.sjspx";//编辑店铺
    public static final String ELEGANT_SIMPLE_TEMPLATE_CREATE = DOMAIN + "/sale/eyesight/elegant/simpleTemplateCreate.sjspx";

    /**
     * One address carries both the share setting and the auto-print setting named in its comment,
     * so both values travel in the same request.
     */
    public static final String UPDATE_SHARE_STORE = DOMAIN + "/sale/store/updateShareStore.sjspx";//修改门店是否共享，是否自动打印


    /**
     * 连接1688
     */

    public static String getJump1688Link(String link) {
        // Fixed prefix of a custom URI scheme whose query ends in "tonative=", so whatever follows
        // becomes that parameter's value; this is a plain local, not a constant, so it is not
        // inlined into callers.
        String header = "wireless1688://ma.m.1688.com/fromwap?tonative=";
        // Plain concatenation with no encoding: getJump1688Link("abc") returns the prefix followed
        // by "abc". A null link gives the prefix followed by "null" under Java's string
        // concatenation rules, so the method never throws; a link containing "&" or "#" would
        // leave the tonative value unless the caller encodes it first.
        return header + link;
    }

    //微信支付-商家接口查询
    public static final String GET_INFO = DOMAIN + "/sale/distributionStore/getInfo.sjspx";

    //微信支付-修改商户信息接口
    public static final String MODIFY_COMM_INFO = DOMAIN + "/sale/distributionStore/modifyCommInfo.sjspx";

    //微信支付-商户信息推广能力修改
    public static final String MODIFY_EXTEN_INFO = DOMAIN + "/sale/distributionStore/modifyExtenInfo.sjspx";

    //联锁店仓库列表
    public static final String QUERY_LIST = DOMAIN + "/sale/distributor/queryList.sjspx";



    /**
     * The batch addresses mix folders and names: sync and cancel-sync use batch words, while the
     * batch take-down and put-up use aliProductExpire and aliProductRepublish.
     */
    public static final String BATCH_TONGBU_PRODUCT = DOMAIN + "/sale/goods/batchSyncProduct.sjspx";//生意参谋批量同步产品
    public static final String BATCH_QUXIAO_TONGBU_PRODUCT = DOMAIN + "/sale/goods/batchCancelSyncProduct.sjspx";//生意参谋批量取消同步产品
    /**
     * Holds the same string as DELETE_GOODS earlier in the class.
     */
    public static final String BATCH_DELETE_PRODUCT = DOMAIN + "/sale/goods/batchDeleteProduct.sjspx";//批量删除产品
    public static final String BATCH_XIAJIA_PRODUCT = DOMAIN + "/sale/goods/aliProductExpire.sjspx";//批量下架
    public static final String BATCH_SHANGJIA_PRODUCT = DOMAIN + "/sale/goods/aliProductRepublish.sjspx";//批量上架

    /**
     * UP_LOAD_APPLY uses /mobile/o_upload_attachment.jhtml and UP_LOAD_APPLY_NEW uses the workflow
     * save_apply2.jspx; they share a comment but are unrelated paths.
     */
    public static final String UP_LOAD_APPLY = DOMAIN + "/mobile/o_upload_attachment.jhtml";// 上报
    public static final String UP_LOAD_APPLY_NEW = DOMAIN + "/mobile/member/workflow/save_apply2.jspx";// 上报


    /**
     * Sits with GET_CODE under /common/sms, outside both /mobile and /sale.
     */
    public static final String  GET_FORGET_PWD_CODE = DOMAIN+"/common/sms/sendForgetPwdMsg.jhtml";//忘记密码获取验证码

    /**
     * GET_SHIMIN_CODE requests the code and VALID_AUTH_RANDCODE checks it; both sit under
     * /mobile/member/pay.
     */
    public static final String  GET_SHIMIN_CODE =DOMAIN+"/mobile/member/pay/auth_randcode.jspx"; //商户管理并且实名认证时的验证码
    public static final String  VALID_AUTH_RANDCODE =DOMAIN+"/mobile/member/pay/valid_auth_randcode.jspx"; //验证认证和开立协议账户的短信验证码时效性



    public static final String IS_AUTHEN = DOMAIN+"/mobile/member/pay/auth_status_query.jspx"; //认证和未认证标识




    /**
     * Uses /sale/deliveryOrder with .sjspx; NEW_QUERY_TOTAL_INFO earlier carries the fastOrder
     * counterpart without a suffix.
     */
    public static final String QUERY_TOTAL_INFO = DOMAIN+"/sale/deliveryOrder/queryTotalInfo.sjspx";//快店获取商品总数
    public static final String GET_INVOICE_TITLE = DOMAIN+"/mobile/member/invoiceInfo.jspx";//发票抬头
    public static final String MODIFY_INVOICE_TITLE = DOMAIN+"/mobile/member/invoiceModify.jspx";//修改发票抬头

    public static final String SAVE_QUEST = DOMAIN+"/mobile/member/saveQuest.jhtml";

    /**
     * The monitor list sits under /mobile/member, while save, alarm list, update and delete sit
     * directly under /mobile, so the two folders must be kept apart when editing.
     */
    public static final String GET_MONITOR_LIST = DOMAIN+"/mobile/member/monitor_list.jspx";//禁用账号列表查询
    public static final String SAVE_MONITOR = DOMAIN+"/mobile/monitor_save.jspx";   //禁用账号保存
    public static final String GET_MONITOR_ALARM_LIST = DOMAIN+"/mobile/monitorAlarm_list.jspx";  //预警人员列表
    public static final String MONITOR_UPDATE = DOMAIN+"/mobile/monitor_update.jspx";   //更新禁用账号
    public static final String MONITOR_DELETE  = DOMAIN+"/mobile/monitor_delete.jspx";   //删除禁用账号

    public static final String SMALL_TYPE = DOMAIN+"/mobile/member/smallType.jspx";

    /**
     * SEARCH_MERCHANT is a .jspx page under /mobile/member, built on DOMAIN like most addresses
     * here.
     */
    public static final String SEARCH_MERCHANT = DOMAIN + "/mobile/member/getMerchantList.jspx";//查询接入机构
}
