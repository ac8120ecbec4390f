/*
 * Picks the payment implementation for a PayFactory.PayType through a single shared factory. Only
 * ALIPAY, ZWX_PAY and UNKNOWN yield an object; all other types return null, which PayManager
 * reports as an unsupported pay type.
 */
package com.jaltano.sdk.union.pay;

import com.jaltano.sdk.union.pay.product.AliPay;
import com.jaltano.sdk.union.pay.product.CommonH5Pay;
import com.jaltano.sdk.union.pay.product.IPay;
import com.jaltano.sdk.union.pay.product.ZwxPay;

public class PayFactory {
	public enum PayType {
		/**支付宝支付*/
		ALIPAY,
		
		/**微信支付*/
		WEIXIN_PAY,
		
		/**拓网银科（正维星）微信支付*/
		ZWX_PAY,
		
		/**财付通*/
		TEN_PAY,
		
		/**易宝支付*/
		YEE_PAY,
		
		/**银联支付*/
		WANYIN_PAY,
		
		UNION_PAY,
		
		/**易宝支付*/
		YIBAO_PAY,
		
		/**聊聊支付*/
		LIAOLIAO_PAY,
		
		/**骏卡支付*/
		JUNKA_PAY,
		
		/**手机支付*/
		PHONE_PAY,
		
		/**未知*/
		UNKNOWN;
	}
	
	private static PayFactory instance = new PayFactory();
	
	public static PayFactory getInstance() {
		return instance;
	}
	
	/**
	 * Each call builds a new instance; PayManager keeps the latest one for lifecycle forwarding.
	 */
	public IPay getPay(PayType payType) {
		switch (payType) {
		case ALIPAY:
			return new AliPay();
		case WEIXIN_PAY:
			return null;
		case ZWX_PAY:
			return new ZwxPay();
		case TEN_PAY:
			return null;
		case YEE_PAY:
			return null;
		case WANYIN_PAY:
			return null;
		case YIBAO_PAY:
			return null;
		case UNKNOWN:
			return new CommonH5Pay();
			
		case LIAOLIAO_PAY:
			return null;
		default:
			return null;
		}
	}
}
