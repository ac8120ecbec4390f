/*
 * Exercises the UserAction singleton's account calls against the test server: password hashing
 * first, then sign-up, password login and token login, and the result code and message that each
 * server answer becomes. Every request goes through call. call passes a callback that stores the
 * code and JSON in shared fields, then waits for them to be set.
 */
package com.jaltano.sdk.union.account;

import static org.junit.Assert.assertEquals;

import com.jaltano.sdk.union.iapi.ICallback;

import java.net.URL;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class UserActionTest {

    private final UserAction users = UserAction.getInstance();
    private int code;
    private JSONObject data;

    /**
     * Clears data first so the wait ends only on this request's answer and not an earlier one. The
     * callback assigns code before data, so once data is non-null, code already holds the matching
     * value. Returns, for example, "0 " on success, where msg is empty.
     */
    private String call(Consumer<ICallback> request) {
        data = null;
        request.accept((c, d) -> { code = c; data = d; });
        Host.idleUntil(() -> data != null);
        return code + " " + data.optString("msg");
    }

    @Test
    public void passwordsAreHashedAsMd5Hex() {
        assertEquals("32c61cb8a9347f3a080bbea277105c6b", users.generatePassword("pass123"));
        assertEquals("a827ee2c010a61c2c42047626973e60a", users.generatePassword("密码"));
    }

    @Test
    public void serverAnswersMapToLoginCodes() throws Exception {
        Host.prepare();
        Host.launch();
        String md5 = users.generatePassword("pass123");
        // The sign-up answer is not checked here; the login that follows shows the account exists.
        call(cb -> users.signUp("gina_7", md5, false, cb));
        assertEquals("0 ", call(cb -> users.login("gina_7", md5, cb)));
        UserInfo info = UserManager.getInstance().getUserInfo();
        assertEquals("gina_7 " + info.getUid(), data.getString("user_name") + " " + data.getString("uid"));
        assertEquals(32, data.getString("authorize_code").length());
        assertEquals("0 ", call(cb -> users.tokenLogin("gina_7", info.getAccessToken(), cb)));
        assertEquals("1 登录凭证无效", call(cb -> users.tokenLogin("gina_7", "nope", cb)));
        assertEquals("1 账号或密码错误", call(cb -> users.login("gina_7", users.generatePassword("x"), cb)));
        // This query asks the test server's /stub/config route to require real-name verification
        // at login, so the next login with the right password gets code 38.
        new URL(Host.server.getUrl() + "/stub/config?login_real_name=1").openStream().close();
        assertEquals("38 需要实名认证后才能登录", call(cb -> users.login("gina_7", md5, cb)));
        // With the server stopped, the request cannot connect and comes back as code 1 with the
        // network-error message.
        Host.server.stop();
        assertEquals("1 网络异常~", call(cb -> users.login("gina_7", md5, cb)));
    }
}
