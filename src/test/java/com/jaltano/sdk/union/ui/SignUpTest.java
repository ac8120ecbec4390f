/*
 * Covers the sign-up and recovery screens reached from the game's login: quick sign-up with a
 * generated name, the agreement and name rules, phone sign-up, phone login by SMS code, password
 * reset by phone, and the agreement link. setUp prepares Host before each test. Each test then
 * builds the ActivityContainer the game starts and drives it by resource id through type, click
 * and tick. SMS codes are read back from the test server's /stub/smscode route, and phoneAccount
 * can register a phone account on the server beforehand.
 */
package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.qjzr.MainActivity;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private Activity screen;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /** Launches the game and calls MainActivity.login() as Unity does; the login screen comes up. */
    private void loginScreen() {
        MainActivity main = Host.launch();
        main.login();
        open(main);
    }

    private void open(Activity from) {
        // The intent is removed as it is read, so each started screen is opened once; screen then
        // refers to the new page.
        screen = Robolectric.buildActivity(ActivityContainer.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private String text(String id) {
        View view = screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
        // Returns null when the current layout lacks the view, so waits can poll until a field
        // appears.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private void type(String id, String text) {
        ((TextView) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).setText(text);
    }

    private void click(String id) {
        screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
        // Idles the main looper so the click's posted work runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitToast(String text) {
        Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void tick() {
        ((CheckBox) screen.findViewById(screen.getResources().getIdentifier("bn_checkbox_protocol", "id",
                screen.getPackageName()))).setChecked(true);
    }

    /** Asks the app's screen for a code and reads it from the stand-in, as the phone would get it. */
    private void enterSmsCode(String tel) throws Exception {
        type("bn_etx_user_tel", tel);
        // Sending the code needs the server, so this waits for the success toast before the code
        // is read back.
        click("bn_btn_code");
        waitToast("验证码发送成功");
        type("bn_etx_code", stub("/stub/smscode?tel=" + tel));
    }

    private static String stub(String path) throws Exception {
        try (InputStream in = new URL(Host.server.getUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An account registered by phone on the server (another device); returns its password. */
    private static String phoneAccount(String tel) throws Exception {
        // Uses the same server routes as the app: request a code, read it back, then register; the
        // answer carries the generated password.
        stub("/user/sendSmsCode?purpose=smsreg&tel=" + tel);
        String code = stub("/stub/smscode?tel=" + tel);
        return new JSONObject(stub("/user/telReg?tel=" + tel + "&code=" + code)).getJSONObject("content").getString("password");
    }

    @Test
    public void quickSignUpSignsUpLogsInAndShowsThePrompt() {
        loginScreen();
        // The generated name arrives after setup and ends in .s, which typed names may not do.
        Host.idleUntil(() -> text("bn_etx_user_name") != null && text("bn_etx_user_name").endsWith(".s"));
        String name = text("bn_etx_user_name");
        String password = text("bn_etx_user_pass");
        tick();
        click("bn_btn_ok");
        Activity signUp = screen;
        // Sign-up finishes this page and starts the prompt; peek leaves the intent in place for
        // open to take.
        Host.idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertTrue(signUp.isFinishing());
        // The account details are saved as a PNG named after the account under DCIM/Camera on
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name + ".png").length() > 0);
        open(signUp);
        assertEquals("账号：" + name, text("bn_sign_up_tv_name"));
        assertEquals("密码：" + password, text("bn_sign_up_tv_pass"));
        // The prompt counts down: at 4 s the button reads (1) and no login has been reported yet;
        // at 5 s the page finishes and the login completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("进入游戏(1)", text("bn_sign_up_btn_ok"));
        assertFalse(Host.logged("Unity", "登录成功"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        Host.idleUntil(() -> Host.logged("Unity", "登录成功"));
    }

    @Test
    public void signUpNeedsTheAgreementAndAnAllowedName() {
        loginScreen();
        Host.idleUntil(() -> text("bn_etx_user_name") != null && text("bn_etx_user_name").endsWith(".s"));
        click("bn_btn_ok");
        assertEquals("请先勾选用户协议", ShadowToast.getTextOfLatestToast());
        tick();
        // only the generated name may end in ".s"
        String[][] cases = {{"", "用户名是空滴~"}, {"abc12", "账号长度 必须 6~14位"},
                {"abc-123", "用户名包含特殊字符~"}, {"user01.s", "用户名包含特殊字符~"}};
        // Each case types a name and expects the matching toast, and the typed name serves as the
        // assert message.
        for (String[] c : cases) {
            type("bn_etx_user_name", c[0]);
            click("bn_btn_ok");
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void phoneSignUpRegistersAndLogsIn() throws Exception {
        loginScreen();
        click("bn_btn_tel_signup");
        enterSmsCode("13800000002");
        tick();
        click("bn_btn_ok");
        Host.idleUntil(() -> Host.logged("Unity", "登录成功"));
        assertTrue(screen.isFinishing());
        // The phone number becomes the stored user name.
        assertEquals("13800000002", UserManager.getInstance().getStoredUserInfo(screen).getString("user_name"));
    }

    @Test
    public void phoneSignUpRejectsABadNumberAndAWrongCode() throws Exception {
        loginScreen();
        click("bn_btn_tel_signup");
        // The toast is checked right after the click, without waiting for any server answer.
        type("bn_etx_user_tel", "2380000000");
        click("bn_btn_code");
        assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
        enterSmsCode("13800000012");
        // A real code is sent and then replaced by a wrong one, which fails while the page stays
        // open.
        type("bn_etx_code", "000000");
        tick();
        click("bn_btn_ok");
        waitToast("验证码错误");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void expiredPhoneLoginOpensPhoneLoginAndLogsIn() throws Exception {
        String tel = "13800000003";
        phoneAccount(tel);
        Application app = RuntimeEnvironment.getApplication();
        UserInfo saved = new UserInfo();
        saved.setUserName(tel);
        // With status 18 and a token time three days back, the login screen opens phone login with
        // the number filled in and shows the expired toast.
        saved.setStatus(18);
        UserManager.getInstance().storeUserInfo(app, saved, null);
        app.getSharedPreferences("loginToken", 0).edit().putString("name", tel).putString("token", "old")
                .putLong("time", System.currentTimeMillis() / 1000 - 3 * 24 * 3600).commit();
        loginScreen();
        Host.idleUntil(() -> text("bn_etx_user_tel") != null);
        assertEquals(tel, text("bn_etx_user_tel"));
        assertEquals("手机号 登录凭证已过期 请重新登陆", ShadowToast.getTextOfLatestToast());
        enterSmsCode(tel);
        click("bn_btn_ok");
        Host.idleUntil(() -> Host.logged("Unity", "登录成功"));
    }

    @Test
    public void forgottenPasswordIsResetByPhone() throws Exception {
        String tel = "13800000004";
        String old = phoneAccount(tel);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BN_IS_SHOW_SIGN_UP", "false");
        loginScreen();
        assertEquals("忘记密码", text("bn_btn_signup"));
        click("bn_btn_signup");
        enterSmsCode(tel);
        type("bn_etx_user_pass", "newpass1");
        click("bn_btn_ok");
        waitToast("密码重置成功，请重新登录");
        // Lets the page return to the login form before the credentials are typed.
        shadowOf(Looper.getMainLooper()).idle();
        type("bn_etx_user_name", tel);
        // The old password now fails, and the new one logs in.
        type("bn_etx_user_pass", old);
        click("bn_btn_ok");
        waitToast("登录失败,账号或密码错误");
        type("bn_etx_user_pass", "newpass1");
        click("bn_btn_ok");
        Host.idleUntil(() -> Host.logged("Unity", "登录成功"));
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() {
        loginScreen();
        // The agreement link opens this URL both from the login form and from phone sign-up.
        String agreement = Host.server.getUrl() + "/index/agreement";
        click("bn_tv_protocol");
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(agreement, shadowOf(page).getLastLoadedUrl());
        click("bn_btn_tel_signup");
        click("bn_tv_protocol");
        // The second intent is checked only by its URL extra, without building the page.
        assertEquals(agreement, shadowOf(screen).getNextStartedActivity().getStringExtra(WebViewActivity.PARAM_URL));
    }
}
