/*
 * Names the keys used in payment parameter maps and order JSON. PayManager reads and writes
 * ACCESS_TOKEN, and PayActivity reads the product and total_fee keys, which match PRODUCT_NAME and
 * AMOUNT. The values are wire names and can differ from the constant names, so code should refer
 * to the constants.
 */
package com.jaltano.sdk.union.pay;

/**
 * 定义支付的固定参数名称
 * 
 */
public class PayParams {

	/**游戏ID*/
	public static final String APP_ID = "jh_app_id";
	
	/**用户token*/
	public static final String ACCESS_TOKEN = "access_token";
	
	/**商品名称*/
	public static final String PRODUCT_NAME = "product";
	
	/**服务器Id*/
	public static final String SERVER_ID = "server_id";
	/**角色Id*/
	public static final String ROLE_ID = "app_role_id";
	/**角色名字*/
	public static final String ROLE_NAME = "app_role_name";
	
	/**
	 * Key notify_url.
	 */
	public static final String NOTIFY_URL = "notify_url";
	
	/**
	 * The order description travels under the key body.
	 */
	public static final String PAY_INFO = "body";
	
	/**支付方式类型*/
	public static final String TYPE = "type";
	
	/**商品id*/
	public static final String PRODUCT_ID = "product_id";
	
	/**
	 * Key it_b_pay; it does not match the constant's name.
	 */
	public static final String EXPIRE_IN = "it_b_pay";
	
	/**用户订单号*/
	public static final String ORDER_ID = "cp_trade_no";
	
	/**
	 * Key extra, distinct from EXTRA_DATA's extra_data.
	 */
	public static final String EXTRA = "extra";
	
	/**
	 * Key order_data.
	 */
	public static final String ORDER_DATA = "order_data";
	
	/**订单金额，以分为单位*/
	public static final String AMOUNT = "total_fee";
	
	/**时间戳*/
	public static final String TIME = "time";
	
	/**签名*/
	public static final String SIGN = "sign";
	
	/**汇率*/
	public static final String RATE = "exchange_rate";
	
	/**优惠参数*/
	public static final String YH = "yh";
	
	/**
	 * Key extra_data.
	 */
	public static final String EXTRA_DATA = "extra_data";
	
	
	/**
	 * Keys for SDK, channel and device fields.
	 */
	public final class EXTRA_PARAM {
		public static final String SDK_VERSION = "sdk_version";
		public static final String CHANNEL_ID = "jh_channel";
		public static final String ANDROID_VERSION = "android_version";
		public static final String ANDROID_SDK_LEVEL = "android_sdk_level";
		public static final String ANDROID_ID = "and_id";
		public static final String AD_ID = "ad_id";
		public static final String OS = "os";
		public static final String DEVICE_ID = "device_id";
		public static final String IMEI = "imei";
		public static final String IP_ADDRESS = "ip_addr";
	}
}
