/*
 * Calls IPay.PayAction.requestOrder directly with a 600 fee and checks the callback code and JSON
 * for each order type. The answer is 38 when the order is wrapped or passed through, 39 with a
 * message when it is refused, and 36 when the server cannot be reached. A replaced /pay/order
 * route then captures the request fields to check how the signature is built.
 */
package com.jaltano.sdk.union.pay.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.jaltano.sdk.union.util.Cryptography;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class IPayTest {

    private JSONObject answer;

    /**
     * Sets answer before code, so the wait on code sees both; -1 marks no answer yet.
     */
    private int order(Activity activity, int type, String product) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("total_fee", 600);
        params.put("product", product);
        params.put("access_token", "token");
        int[] code = {-1};
        IPay.PayAction.getInstance().requestOrder(activity, type, params, (c, data) -> {
            answer = data;
            code[0] = c;
        });
        Host.idleUntil(() -> code[0] >= 0);
        return code[0];
    }

    @Test
    public void orderAnswerFollowsTheTypeAndTheServer() throws Exception {
        Host.prepare();
        Activity game = Host.launch();
        assertEquals(38, order(game, 1, "金币"));   // 已知类型: 包成 order + order_info
        // The 600 in total_fee becomes total_amount 6.00 in the order string.
        assertTrue(answer.getString("order").endsWith("&subject=金币&total_amount=6.00"));
        assertTrue(answer.getJSONObject("order_info").getString("jh_trade_no").startsWith("JH"));
        assertEquals(38, order(game, 9, "金币"));   // 未列出的类型 (H5): 原样应答
        assertTrue(answer.getString("url").contains("/pay/cashier?order_sn=JH"));
        // Type 20 checks for the package com.tencent.mm and answers 39 until that package is
        // installed in the shadow package manager.
        assertEquals(39, order(game, 20, "金币"));   // 正维星微信要求装有微信
        assertEquals("请确认 是否已安装微信客户端", answer.getString("msg"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechat);
        assertEquals(38, order(game, 20, "金币"));
        assertTrue(answer.getString("url").startsWith("weixin://wap/pay?"));
        // An empty product makes the server answer with ret 0, and its msg is passed back with
        // code 39.
        assertEquals(39, order(game, 1, ""));   // ret 0: 服务器的 msg
        assertEquals("订单参数错误", answer.getString("msg"));

        Map<String, String> sent = new HashMap<>();
        // The replacement route records the posted fields and answers with HTML, which is not
        // JSON.
        Host.server.route("/pay/order", p -> {
            sent.putAll(p);
            return "<html>";
        });
        assertEquals(39, order(game, 1, "金币"));   // 应答不是 JSON
        assertEquals("下单失败,订单异常", answer.getString("msg"));
        // The signature is the MD5 of these fields joined in this order. It includes the jh_sign
        // value, which is itself never sent.
        String message = "order_data=" + sent.get("order_data") + "&extra_data=" + sent.get("extra_data")
                + "&jh_app_id=sampleappkey&jh_sign=samplepaysign&time=" + sent.get("time");
        assertEquals(Cryptography.md5(message), sent.get("sign"));   // jh_sign 只参与签名, 不发送
        assertTrue(!sent.containsKey("jh_sign") && sent.get("extra_data").contains("jh_channel"));

        Host.server.stop();
        assertEquals(36, order(game, 1, "金币"));   // 连不上服务器
    }
}
