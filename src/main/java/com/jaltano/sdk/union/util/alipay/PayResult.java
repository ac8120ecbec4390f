/*
 * Parses an Alipay result string of key={value} items separated by ";". Recognised values go into
 * three fields. Unknown keys are skipped, missing ones stay null, and a repeated key keeps its
 * last value.
 */
package com.jaltano.sdk.union.util.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝返回的结果串: resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	// 每一项到下一项 "key={" 或串尾为止, 所以 result 内可以含有 ";" 和 "}"
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// Example: "resultStatus={1};memo={};result={x}y}" gives status "1", an empty memo and
		// result "x}y". The lazy value is extended until the following "}" sits before another
		// "key={" or the string's end.
		Matcher m = ITEM.matcher(rawResult);
		while (m.find()) {
			switch (m.group(1)) {
			case "resultStatus":
				resultStatus = m.group(2);
				break;
			case "result":
				result = m.group(2);
				break;
			case "memo":
				memo = m.group(2);
				break;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		// Missing fields print as "null" inside their braces.
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
