/*
 * Drives the game's charge call through the SDK's pay flows under Robolectric: the web pay page
 * with its JavaScript bridge, the native PayActivity, and the refusals that happen before either
 * opens. start writes manifest meta-data before launching and can sign up and log in payer_1.
 * charge places a fixed order, and payPage or payScreen catches the activity the game starts and
 * builds it. Outcomes are read from messages logged under the "Unity" tag, counted by heard, and
 * from other Host log tags and toasts.
 */
package com.jaltano.sdk.union.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.qjzr.MainActivity;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.ui.webview.JavaInterface;
import com.jaltano.sdk.union.ui.webview.PayWebViewActivity;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private MainActivity game;
    /**
     * The web pay page that is currently open, kept so tests can pause and resume it and check
     * that it finishes.
     */
    private ActivityController<WebViewActivity> page;

    /** settings: manifest meta-data (name, value, ...) */
    private void start(boolean login, String... settings) throws Exception {
        Host.prepare();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Settings are read in name and value pairs and written after prepare but before launch,
        // so the launched game reads them from its meta-data.
        for (int i = 0; i < settings.length; i += 2) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.metaData.putString(settings[i], settings[i + 1]);
        }
        game = Host.launch();
        // Turns off the native pay screen so that charge opens the web pay page; the native-screen
        // test turns it back on.
        UnionSDK.getInstance().setPayActivity(false);
        if (!login) {
            return;
        }
        String password = UserAction.getInstance().generatePassword("pass123");
        // A one-element array lets the lambda write the result, with -1 meaning no answer yet.
        // Login is sent only after sign-up has answered.
        int[] code = {-1};
        UserAction.getInstance().signUp("payer_1", password, false, (c, d) ->
                UserAction.getInstance().login("payer_1", password, (c2, d2) -> code[0] = c2));
        Host.idleUntil(() -> code[0] >= 0);
        UserInfo user = new UserInfo();   // 同登录页登录成功时
        user.setUserName("payer_1");
        UserManager.getInstance().storeUserInfo(game, user, "pass123");
    }

    private void charge() {
        charge("600");
    }

    private void charge(String fee) {
        // The fee is given in cents, as the asserts show: 600 appears as 6 and 1999 as 19.99 on
        // the pay screen.
        game.charge("cp_1", "r_1", "角色", "10", "1", "s_1", "一服", fee, "1", "60元宝", "1", "p_60",
                "desc", "10", "https://game.example/notify");
    }

    private static int heard(String text) {
        // Counts exact matches only, so each figure is the number of payments that ended with that
        // message so far.
        return (int) Host.logs("Unity").stream().filter(text::equals).count();
    }

    private static Intent started(Activity activity) {
        Intent[] next = {null};
        // Waits because the activity may be started only after a background answer.
        // getNextStartedActivity also removes the intent, so each started intent can be read just
        // once.
        Host.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(UIManager.getID(activity, id));
    }

    private JavaInterface payPage() {
        charge();
        Intent intent = started(game);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The order travels in the page URL's query string, with the product name URL-encoded.
        assertTrue(intent.getStringExtra("PARAM_URL").contains("total_fee=600&product=" + Uri.encode("60元宝") + "&userName=payer_1"));
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // The WebView is the first child of the content frame; its shadow gives the last loaded
        // URL and the JavaScript interface registered as "android".
        WebView web = (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("PARAM_URL"), shadowOf(web).getLastLoadedUrl());
        return (JavaInterface) shadowOf(web).getJavascriptInterface("android");
    }

    private PayActivity payScreen() {
        charge();
        Intent intent = started(game);
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The amount text is filled in after setup, so this waits until it is non-empty before the
        // screen is returned.
        Host.idleUntil(() -> ((TextView) view(screen, "bn_tv_product_amount")).length() > 0);
        return screen;
    }

    private static boolean selected(Activity screen, String id) {
        // An option counts as selected when its background was created from the bn_payment_select
        // drawable.
        return shadowOf(view(screen, id).getBackground()).getCreatedFromResId()
                == UIManager.getDrawable(screen, "bn_payment_select");
    }

    @Test
    public void webPayPageRunsEachChannel() throws Exception {
        start(true);
        // Channel 1 goes through PayTask; with no result status set, it ends in a cancel, and the
        // order number starts with JH.
        payPage().pay(1, "", "");   // 支付宝: PayTask 答未支付
        Host.idleUntil(() -> heard("支付取消") == 1);
        assertTrue(Host.logged("PayTask", "out_trade_no=JH"));
        assertTrue(page.get().isFinishing());
        String token = UserManager.getInstance().getUserInfo().getAccessToken();
        // The pay parameters are logged, but the access token must not appear in that log line.
        assertTrue(token.length() > 0 && Host.logged("BINGNIAO", "AliPay, invokePay, params: {"));
        assertFalse(Host.logs("BINGNIAO").stream().anyMatch(m -> m.startsWith("AliPay, invokePay") && m.contains(token)));

        // Pausing and resuming the pay page acts as returning from the cashier; that return
        // triggers an order query, which reports a cancel here.
        payPage().pay(9, "web", "");   // H5 收银台, 回来时查单
        Intent cashier = started(page.get());
        assertEquals(PayWebViewActivity.class.getName(), cashier.getComponent().getClassName());
        assertTrue(cashier.getStringExtra("PARAM_URL").contains("/pay/cashier?order_sn=JH"));
        page.pause().resume();
        Host.idleUntil(() -> heard("支付取消") == 2);

        // With "weixin" and a cashier URL, the pay page opens that URL with ACTION_VIEW and the
        // order number appended. Coming back logs code 34 with the closed message, then reports a
        // cancel.
        payPage().pay(9, "weixin", "https://union.example/pay/cashier");   // 微信 H5
        Intent wx = started(page.get());
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertTrue(wx.getDataString().startsWith("https://union.example/pay/cashier?order_sn=JH"));
        page.pause().resume();
        Host.idleUntil(() -> heard("支付取消") == 3);
        assertTrue(Host.logged("BINGNIAO", "retCode: 34, data: {\"msg\":\"支付关闭,结果以游戏币到账为准\"}"));
    }

    @Test
    public void cashierResultIsNotReportedForTheNextAlipayPage() throws Exception {
        // Setting BN_IS_OPEN_A_S to false makes channel 1 open a web cashier page instead of
        // calling PayTask, as the second payment below shows.
        start(true, "BN_IS_OPEN_A_S", "false");
        payPage().pay(9, "web", "");
        // The cashier page is given result 1, yet the query after resuming still reports a cancel.
        // The second payment then checks that no success from this cashier leaks into it.
        Robolectric.buildActivity(PayWebViewActivity.class, started(page.get())).setup().get().payResult(1);
        page.pause().resume();
        Host.idleUntil(() -> heard("支付取消") == 1);   // 查单: 未支付

        payPage().pay(1, "", "");   // 支付宝网页收银台, 不给结果就返回
        Intent alipay = started(page.get());
        assertEquals(PayWebViewActivity.class.getName(), alipay.getComponent().getClassName());
        // Leaving this cashier with back gives no result; resuming must finish the pay page
        // without any success message.
        Robolectric.buildActivity(PayWebViewActivity.class, alipay).setup().get().onBackPressed();
        page.pause().resume();
        assertTrue(page.get().isFinishing());
        assertEquals(0, heard("支付成功"));
    }

    @Test
    public void nativePayScreenShowsTheOrderAndReportsChoices() throws Exception {
        start(true);
        // With this on, charge opens the native PayActivity instead of the web page.
        UnionSDK.getInstance().setPayActivity(true);
        PayActivity screen = payScreen();
        assertEquals("60元宝", ((TextView) view(screen, "bn_tv_product_name")).getText().toString());
        assertEquals("6", ((TextView) view(screen, "bn_tv_product_amount")).getText().toString());
        // The first option is selected by default; clicking the other option moves the selection
        // to it.
        assertTrue(selected(screen, "bn_iv_alipay_payment_select"));
        view(screen, "bn_wxpay_view").performClick();
        assertTrue(selected(screen, "bn_iv_wx_payment_select") && !selected(screen, "bn_iv_alipay_payment_select"));
        view(screen, "bn_btn_ok").performClick();
        // The required client app is not installed, so confirming reports a failure, shows a toast
        // and closes the screen.
        Host.idleUntil(() -> heard("支付失败") == 1);
        assertEquals("请确认 是否已安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // The close button and back each report one cancel.
        view(payScreen(), "bn_btn_pay_close").performClick();
        assertEquals(1, heard("支付取消"));
        payScreen().onBackPressed();
        assertEquals(2, heard("支付取消"));

        // The 1999 order is built by hand because payScreen always charges 600; whole amounts drop
        // their decimals, while this one shows them.
        charge("1999");
        PayActivity odd = Robolectric.buildActivity(PayActivity.class, started(game)).setup().get();
        Host.idleUntil(() -> ((TextView) view(odd, "bn_tv_product_amount")).length() > 0);
        assertEquals("19.99", ((TextView) view(odd, "bn_tv_product_amount")).getText().toString());
    }

    @Test
    public void withoutAUserPayFails() throws Exception {
        // No user is logged in, so charge fails at once: one failure message, a toast and no
        // activity started.
        start(false);
        charge();
        assertEquals(1, heard("支付失败"));
        assertEquals("用户信息异常，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payWithoutRealNameOpensTheForm() throws Exception {
        // With BN_IS_REAL_NAME on, pay reports failure and opens the verification form instead,
        // with action 49 and type pay.
        start(true, "BN_IS_REAL_NAME", "true");
        charge();
        Intent form = started(game);
        assertEquals(1, heard("支付失败"));
        assertEquals(49, form.getIntExtra("action", 0));
        assertEquals("pay", form.getStringExtra("type"));
    }

    @Test
    public void finishedPurchasesReachAppLogTwiceADay() throws Exception {
        // BN_IS_TOU_TIAO_SDK turns on purchase reports to the AppLog tag. Of three successful
        // payments only two are reported, and "Num > 2" is logged.
        start(true, "BN_IS_TOU_TIAO_SDK", "true");
        for (int i = 1; i <= 3; i++) {
            // Status 9000 makes the next PayTask call answer paid, so every round ends in success.
            PayTask.setNextResultStatus("9000");   // 本测试自己的调用
            payPage().pay(1, "", "");
            // Copies i into an effectively final local so the lambda can capture it.
            int paid = i;
            Host.idleUntil(() -> heard("支付成功") == paid);
        }
        assertEquals(2, Host.logs("AppLog").stream()
                .filter(m -> m.contains("purchase") && m.contains("name=60元宝, id=p_60") && m.contains("success=true, amount=6")).count());
        assertTrue(Host.logged("BINGNIAO", "Num > 2"));
    }
}
