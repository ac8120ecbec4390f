package server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the union server stand-in (see UnionServer): orders. /pay/order (IPay.requestOrder)
 * checks the app and the request's sign, keeps the order and answers its number (jh_trade_no),
 * the Alipay order string (content) and the pay URL (url: a weixin:// link for type 20, else an
 * H5 cashier page). /pay/checkOrder (order_sn) never reports an order paid: status "1" (unpaid).
 */
class PayRoutes {

    /** App key (jh_app_id) to pay sign (jh_sign), as the server registered them. */
    static final Map<String, String> APPS = new HashMap<>(Map.of("sampleappkey", "samplepaysign"));

    private static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();

    static void register(UnionServer server) {
        server.route("/pay/order", params -> {
            String appKey = params.getOrDefault("jh_app_id", "");
            String orderData = params.getOrDefault("order_data", "");
            String message = "order_data=" + orderData + "&extra_data=" + params.getOrDefault("extra_data", "")
                    + "&jh_app_id=" + appKey + "&jh_sign=" + APPS.get(appKey) + "&time=" + params.getOrDefault("time", "");
            if (!APPS.containsKey(appKey) || !md5(message).equals(params.get("sign"))) {
                return answer(0, "签名错误", null).toString();
            }
            JSONObject order = new JSONObject(URLDecoder.decode(orderData, "UTF-8"));
            long fee = order.optLong("total_fee");
            if (fee <= 0 || order.optString("product").isEmpty() || order.optString("access_token").isEmpty()) {
                return answer(0, "订单参数错误", null).toString();
            }
            String type = params.getOrDefault("type", "");
            String tradeNo = "JH" + System.currentTimeMillis() + SEQ.incrementAndGet();
            order.put("jh_trade_no", tradeNo).put("pay_type", type).put("status", "1");
            ORDERS.put(tradeNo, order);
            JSONObject json = answer(1, "下单成功", "app_id=" + appKey + "&out_trade_no=" + tradeNo
                    + "&subject=" + order.optString("product") + "&total_amount=" + String.format("%.2f", fee / 100.0));
            json.put("jh_trade_no", tradeNo);
            json.put("url", "20".equals(type) ? "weixin://wap/pay?prepayid=" + tradeNo
                    : "https://union.example/pay/cashier?order_sn=" + tradeNo);
            return json.toString();
        });
        server.route("/pay/checkOrder", params -> {
            JSONObject order = ORDERS.get(params.getOrDefault("order_sn", ""));
            return order == null ? answer(0, "订单不存在", "0").toString()
                    : answer(1, "未支付", order.getString("status")).toString();
        });
    }

    private static JSONObject answer(int ret, String msg, String content) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg).put("content", content == null ? "" : content);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
