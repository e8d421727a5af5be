/*
 * Holds the program's shared constants as public static final fields: error codes with zero for
 * success, server base URLs, and integer codes for social platforms, relations, product states and
 * actions, order types and states, payment, shipping, cash withdrawal, feed types and gender. The
 * class has no methods and no mutable state. Each int, long and String here is a compile-time
 * constant, so Java copies its value into every class that reads it, and changing one means
 * recompiling those classes too. The error codes are grouped by hundreds: -1xx login, -2xx
 * parameters, -3xx verification and rate, -4xx limits, -5xx duplicates, -6xx mismatches, -7xx
 * state, -8xx missing entities and -9xx server.
 */
package com.galletra.util;

/*****************************************************************************
 * 基本设置
 */
public class YX {	
	/**
	 * Success is zero, and every other error code in this class is negative except
	 * E_NOT_IMPLEMENT. A sign test alone therefore does not split all codes into success and
	 * failure.
	 */
	public final static int E_SUCCESS						        =  0;		/** 成功 */
	public final static int E_UNKNOWN						        = -1;   	/** unknown error */
	/**
	 * 65535 is positive, unlike the other error codes. A caller that treats only negative values
	 * as errors will not count this one as an error.
	 */
	public static final int E_NOT_IMPLEMENT                         = 65535;    /* 未实现的*/

	
	/**
	 * Within each group the round value is the general case and the values after it narrow it. For
	 * example, -350 is a general request-rate error, while -351 and -352 apply only to SMS and
	 * feeds.
	 */
	public final static int E_LOGIN                                 = -100;     /** 未登录 */
    public final static int E_TOKEN                                 = -101;     /** token错误 */
	public final static int E_INVALID_PARAM					        = -200;     /** 非法参数 */
	public final static int E_INVALID_KEY_FORMAT                    = -201;     /** key格式错误 */
	public final static int E_INVALID_SINA_ACCESS_TOKEN             = -202;     /** 非法access_token */
	public final static int E_REQUIRED_PARAM                        = -203;     /** 缺少必要参数 */
	public final static int E_INVALID_PATH                          = -204;     /** 非法URL */
	public final static int E_CONFLICT_PARAM                        = -205;     /** 参数冲突 */
	public final static int E_TIMEOUT_VERIFY_CODE                   = -300;     /** 验证码过期或不存在 */
	public final static int E_TOO_FAST                              = -350;     /** 请求太快 */
    public final static int E_TOO_FAST_SMS                          = -351;     /** 短信太快 */
    public final static int E_TOO_FAST_FEED                         = -352;     /** 新鲜事太快 */
	public final static int E_LIMIT                                 = -400;     /** 超过限制 */
	public final static int E_LIMIT_BIND_PHONE                      = -401;     /** 绑定手机次数限制 */
	
	/**
	 * The duplicate group uses -500, -502 and -503. -501 has no constant in this class.
	 */
	public final static int E_DUPLICATE                             = -500;     /** 重复条目 */
	public final static int E_PHONE_ALREADY_BIND                    = -502;     /** 手机号已经绑定 */
	public final static int E_PRICE_MUST_GT_ZERO                    = -503;     /** 价格必须大于零 */
	
	public final static int E_NOT_EQUAL_VERIFY_CODE                 = -600;     /** 非法验证码 */
	public final static int E_NOT_EQUAL_BIND_PHONE                  = -601;     /** 绑定手机号不相符 */
	public final static int E_NOT_EQUAL_LOGIN_USER                  = -602;     /** 登录用户不相符 */
	public final static int E_NOT_EQUAL_OTHER_USER                  = -603;     /** other用户不相符 */	
	public final static int E_NOT_VERIFY_PHONE                      = -604;     /** 手机未验证 */

	public final static int E_NOT_EXIST_USER                        = -800;     /** 不存在用户 */
	public final static int E_NOT_EXIST_ORDER                       = -801;     /** 不存在订单 */
	public final static int E_NOT_EXIST_LINK                        = -802;     /** 不存在微链接 */
	public final static int E_NOT_EXIST_WEIPAY                      = -803;     /** 不存在微付款 */
	public final static int E_NOT_EXIST_FEED                        = -804;     /** 不存在新鲜事 */
	public final static int E_NOT_EXIST_VERIFY_CODE                 = -805;     /** 不存在验证码 */
	public final static int E_NOT_EXIST_PRODUCT                     = -806;     /** 不存在商品 */
	public final static int E_NOT_EXIST_TRANSFER_ADDRESS            = -807;     /** 不存在送货地址 */
	public final static int E_NOT_EXIST_COMMENT                     = -808;     /** 不存在评论 */

	
	/**
	 * The general state error is -705, not the round -700, because -700 is taken by the zero-stock
	 * case. The state group fills -700 through -706 with no gaps, so a new state code needs -707
	 * or later.
	 */
	public final static int E_STATE                                 = -705;     /** 状态错误 */
	public final static int E_STATE_ZERO_STOCK_ONLINE               = -700;     /** 0库存不能上架 */
	public final static int E_STATE_ZERO_ACCOUNT_FETCH              = -701;     /** 无余额不能提款 */
	public final static int E_STATE_NOT_ENOUGH_SOTCK                = -702;     /** 库存不足 */
	public final static int E_STATE_NOT_ENOUGH_BALANCE              = -703;     /** 余额不足 */
    //order
    public final static int E_STATE_ALREADY_PAYED                   = -704;     /** 订单已付款 */
    public final static int E_STATE_BIND_SNS                        = -706;     /** 取消绑定账号 */

	
	public final static int E_SERVER                                = -900;     /** 服务器 */
	public final static int E_SERVER_DATABASE                       = -901;     /** 服务器 数据库 */
	public final static int E_SERVER_FAIL_SEND_SMS                  = -902;     /** 服务器 发短信失败 */

	

    /**
     * This is an int flag rather than a boolean and holds 0 here. Because it is a constant, code
     * that reads it is fixed at compile time to this value.
     */
    public final static int IS_DEBUG_ENV                            = 0;        /** 是否调试环境 */

	
    /*****************************************************************************
     * Server
     */
    public final static String BASE_URL                             = "http://api.shop.example/";
    /**
     * All three URLs end with a slash, so a relative path appended to one needs no leading slash.
     * For example, STATIC_URL plus "img/a.png" gives a full address with a single slash between
     * host and path.
     */
    public final static String STATIC_URL                           = "http://s0.shop.example/";
    public final static String WWW_URL                              = "http://www.shop.example/";

    /** 社交平台 **/
    public final static int SNS_YOU_XIAN                            = 0;        // 有闲
    public final static int SNS_SINA_WEIBO                          = 1;        // 新浪微博
    public final static int SNS_PHONE_BOOK                          = 2;        // 手机通讯录
    public final static int SNS_RENREN                              = 3;        // 人人网
    public final static int SNS_DOUBAN                              = 4;        // 豆瓣
    public final static int SNS_QQ_WEIBO                            = 5;        // QQ微博
    public final static int SNS_QQ_ZONE                             = 6;        // QQ空间
    
	/**
	 * Relation values step by 10 and rise from none to friend, so comparing the numbers orders
	 * relations from none up to friend. The values between the steps have no constant.
	 */
	public final static int RELATION_TYPE_NONE                      = 0;        /** 关系 - 无 */
	public final static int RELATION_TYPE_2ND                       = 10;       /** 关系 - 二度人脉 */
	public final static int RELATION_TYPE_FOLLOWER                  = 20;       /** 关系 - 被follow */
	public final static int RELATION_TYPE_FOLLOWING                 = 30;       /** 关系 - follow了 */
	public final static int RELATION_TYPE_FRIEND                    = 40;       /** 关系 - 好友 */
    
	public final static int PRODUCT_STATE_ONLINE                    = 1;        /** 商品状态 - 已上线 */
	public final static int PRODUCT_STATE_OFFLINE                   = 2;        /** 商品状态 - 已下线 */
	/**
	 * ONLINE and OFFLINE use 1 and 2, the same numbers as the matching PRODUCT_ACTION codes. The
	 * value 3 means ANY here but DELETE among the actions, so state and action values must not be
	 * mixed.
	 */
	public final static int PRODUCT_STATE_ANY                       = 3;        /** 商品状态 - 任意 */
	
	public final static int PRODUCT_ACTION_ONLINE                   = 1;        /** 商品action - 上线 */
	public final static int PRODUCT_ACTION_OFFLINE                  = 2;        /** 商品action - 下线 */
	public final static int PRODUCT_ACTION_DELETE                   = 3;        /** 商品action - 删除 */
	
	public final static int ORDER_TYPE_PRODUCT                      = 1;        /** 订单类型 - 商品 */
	public final static int ORDER_TYPE_WEIPAY                       = 2;        /** 订单类型 - 微付款 */
    
	/**
	 * The payment values are 0, 1, 10 and 20, not consecutive. Zero means no payment method, so a
	 * zero pay type stands for none rather than a real method.
	 */
	public final static int PAY_TYPE_NONE                           = 0;        /** 支付 - 不支持 */
	public final static int PAY_TYPE_ALIPAY                         = 1;        /** 支付方式 - 支付宝 */
	public final static int PAY_TYPE_WEIXIN                         = 10;       /** 支付方式 - 微信 */
    public final static int PAY_TYPE_BAIDU                          = 20;       /** 支付方式 - 百度钱包 */

	/**
	 * The invalid, cancelled and expired states are 0 to 3, all below NOTPAY (10). The normal flow
	 * then rises 10, 30, 40, 50. A state of 10 or more is therefore on the normal path, and a
	 * lower one has left it.
	 */
	public final static int ORDER_STATE_INVALID                     = 0;        /** 订单状态 - 无效 */
	public final static int ORDER_STATE_BUYER_CANCEL                = 1;        /** 订单状态 - 买方取消 */
	public final static int ORDER_STATE_SELLER_CANCEL               = 2;        /** 订单状态 - 卖方取消 */
	public final static int ORDER_STATE_OUTDATE                     = 3;        /** 订单状态 - 超过时限 */
	public final static int ORDER_STATE_NOTPAY                      = 10;       /** 订单状态 - 未支付 */
	public final static int ORDER_STATE_PAYED                       = 30;       /** 订单状态 - 已支付 */
	public final static int ORDER_STATE_TRANSFER                    = 40;       /** 订单状态 - 已送达 */
	public final static int ORDER_STATE_COMPLETE                    = 50;       /** 订单状态 - 完成 */
	/** 聚合状态 */
	public final static int ORDER_STATE_ANY                         = 100;      /** 订单状态 - 任意，不含无效 */
	public final static int ORDER_STATE_ANY_WITH_INVALID            = 101;      /** 订单状态 - 任意，含无效 */
	
	/**
	 * Zero means shipping is not supported and 1 means a carrier not listed. Values 2 to 5 name
	 * specific carriers, so a new carrier would take 6.
	 */
	public final static int TRANSFER_PROVIDER_NONE                  = 0;        /** 物流 - 不支持 */
	public final static int TRANSFER_PROVIDER_OTHER                 = 1;        /** 物流 - 其他 */
	public final static int TRANSFER_PROVIDER_SF                    = 2;        /** 物流 - 顺丰 */
	public final static int TRANSFER_PROVIDER_EMS                   = 3;        /** 物流 - ems */
	public final static int TRANSFER_PROVIDER_YTO                   = 4;        /** 物流 - yto */
	public final static int TRANSFER_PROVIDER_STO                   = 5;        /** 物流 - sto */
	
	public final static int FETCH_CASH_TYPE_NONE                    = 0;        /** 提款方式 - 无 */
	public final static int FETCH_CASH_TYPE_ALIPAY                  = 1;        /** 提款方式 - 支付宝 */

	/**
	 * Failure is -1, below every progress value. A withdrawal otherwise moves up through 1, 10 and
	 * 30 until it succeeds.
	 */
	public final static int FETCH_CASH_STATUS_FAILED                = -1;       /** 提款状态 - 失败 */
	public final static int FETCH_CASH_STATUS_CHECKING              = 1;        /** 提款状态 - 审查中 */
	public final static int FETCH_CASH_STATUS_CALLED                = 10;       /** 提款状态 - 已提交 */
	public final static int FETCH_CASH_STATUS_SUCCESS               = 30;       /** 提款状态 - 成功 */
	
	
	public final static int FEED_TYPE_PRODUCT                       = 1;        /** 新鲜事类型 - 商品 */
	public final static int FEED_TYPE_REPOST                        = 2;        /** 新鲜事类型 - 转发 */
	public final static int FEED_TYPE_USER                          = 3;        /** 新鲜事类型 - 用户 */

	
	/**
	 * Unknown gender is 3, not 0, so 0 has no gender constant in this class. Male and female are 1
	 * and 2.
	 */
	public final static int GENDER_UNKNOWN                          = 3;        /** 性别 - 中性 */
	public final static int GENDER_MALE                             = 1;        /** 性别 - 男 */
	public final static int GENDER_FEMALE                           = 2;        /** 性别 - 女 */
	
	
    public final static long SINA_WEIBO_APP_ID                  	= 0L;   // 新浪微博 App ID
}
