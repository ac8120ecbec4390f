package com.jaltano.sdk.union.ui.webview;

/**
 * 支付相关地址. 主机名由 AsyncHttpClientInstance 按 BN_SERVER 替换, 路径和参数保留.
 */
public class COMMON_URL {

	private static final String HOST = "https://union.example";

	/**
	 * PAY_URL: 下单地址, IPay 在末尾接上支付类型; CHECKING_ORDER_URL: 查询订单;
	 * USER_AGREEMENT_URL: 用户协议页. 其他 key 返回 null.
	 */
	public static String getPayUrl(String key) {
		switch (key) {
		case "PAY_URL":
			return HOST + "/pay/order?type=";
		case "CHECKING_ORDER_URL":
			return HOST + "/pay/checkOrder";
		case "USER_AGREEMENT_URL":
			return HOST + "/index/agreement";
		default:
			return null;
		}
	}
}
