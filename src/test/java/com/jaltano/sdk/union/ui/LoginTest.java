/*
 * Runs the SDK's login screens under Robolectric against the test server: the first-run quick
 * sign-up page, account login, the saved-account drop-down, auto login by token or saved password,
 * and switching accounts from the float ball. start clears Config.isLoginDone, launches the game
 * and signs up accounts with pass123. Screens are built from the intent the game starts and driven
 * by clicks. Results are read from Config's uid and sid, toasts, the account database and messages
 * logged under the "Unity" and "BINGNIAO" tags. Config.isLoginDone is static, so it is cleared
 * before each login a test waits for.
 */
package com.jaltano.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qjzr.MainActivity;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.ui.floatwidget.FloatBallTest;
import com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.leishen.utils.Config;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity game;

    /** Launches the game; the accounts are signed up on the server with password "pass123". */
    private void start(String... accounts) throws Exception {
        Host.prepare();
        // A static flag that outlives a test; clearing it makes later waits see only this test's
        // login.
        Config.isLoginDone = false;
        game = Host.launch();
        // Sets the callback object name, so callbacks are logged as Game.OnComplete() and similar.
        game.setAndroidCallbackUnityObjectName("Game");
        for (String name : accounts) {
            // Each sign-up waits for its answer before the next starts, so uids follow sign-up
            // order: the first account is 100001 and the second is 100002, as the uid asserts
            // expect.
            boolean[] done = {false};
            UserAction.getInstance().signUp(name, UserAction.getInstance().generatePassword("pass123"), false,
                    (code, data) -> done[0] = true);
            Host.idleUntil(() -> done[0]);
        }
    }

    private ActivityContainer opened() {
        // The intent is removed as it is read, so each started screen is built once. Idling lets
        // posted setup work run.
        ActivityContainer page = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits ms on the main looper's clock and at least as long on the wall clock, for the server's answers. */
    private static void wait(int ms) throws InterruptedException {
        // Advances in 10 ms steps on both clocks, the looper's for posted delays and real time for
        // server answers; wait(400) takes 40 steps.
        for (int waited = 0; waited < ms; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static <T extends View> T view(Activity page, String id) {
        return page.findViewById(UIManager.getID(page, id));
    }

    private static String text(Activity page, String id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private static void login(Activity page, String name, String password) {
        ((TextView) view(page, "bn_etx_user_name")).setText(name);
        view(page, "bn_etx_user_pass").requestFocus();
        ((TextView) view(page, "bn_etx_user_pass")).setText(password);
        view(page, "bn_btn_ok").performClick();
    }

    /** First run opens on quick sign-up; "已有账号，去登录" leads to the account page. */
    private ActivityContainer firstLogin(String name, String password) {
        game.login();
        ActivityContainer page = opened();
        // Follows the link from quick sign-up to account login; idle lets the switch finish before
        // typing.
        view(page, "bn_btn_user_login").performClick();
        idle();
        login(page, name, password);
        return page;
    }

    private static void password(String name, String old, String now) throws Exception {
        // Changes a password on the server through FloatBallTest.call, sending the old and new
        // values as generatePassword hashes. The password saved on the device then goes stale.
        FloatBallTest.call("/user/resetPassword?user_name=" + name + "&password=" + UserAction.getInstance().generatePassword(old)
                + "&new_password=" + UserAction.getInstance().generatePassword(now));
    }

    /** The drop-down's row of an account, picked as a user does. */
    private static void pick(Activity page, String name) {
        ListView list = dropDown(page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are built fresh from the adapter and matched by their name text; clicking the
            // match fills the form as a user's pick does.
            if (((TextView) row.findViewById(UIManager.getID(page, "bn_login_unfold_user_name"))).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError(name + " not in the drop-down");
    }

    private static ListView dropDown(Activity page) {
        view(page, "bn_btn_drop_down").performClick();
        // The drop-down is a popup whose content view is the list, read from the latest popup
        // window.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void accountLogsInAndIsSavedInTheDropDown() throws Exception {
        start("alice_1");
        ActivityContainer page = firstLogin("alice_1", "pass123");
        Host.idleUntil(() -> Config.isLoginDone);
        assertTrue(page.isFinishing());
        assertTrue(Host.logged("Unity", "Game.OnComplete()"));
        assertEquals("100001", Config.uid);
        assertEquals(32, Config.sid.length());

        game.login();
        page = opened();
        // A saved account first shows the auto-login page; the switch button leads to the form
        // with the drop-down.
        view(page, "bn_auto_login_btn_switch").performClick();
        idle();
        ListView list = dropDown(page);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("alice_1", text(page, "bn_etx_user_name"));
        // A saved account fills in a masked password, not the real one.
        assertEquals("@@@@@@", text(page, "bn_etx_user_pass"));

        wait(400);   // it opens again 300 ms after closing
        list = dropDown(page);
        // Clearing the only row empties the name field and deletes the account from the database.
        list.getAdapter().getView(0, null, list).findViewById(UIManager.getID(page, "bn_login_unfold_clear")).performClick();
        assertEquals("", text(page, "bn_etx_user_name"));
        assertEquals(0, new PersonService(page).checkUserInfo("user", null, null).size());
    }

    @Test
    public void wrongPasswordStaysAndBackCancels() throws Exception {
        start("carol_3");
        ActivityContainer page = firstLogin("carol_3", "wrong99");
        Host.idleUntil(() -> "登录失败,账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        // Back finishes the page and logs the cancel; after that, login starts a screen with
        // action 33.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertTrue(Host.logged("Unity", "登录取消"));
        game.login();
        assertEquals(33, shadowOf(game).getNextStartedActivity().getIntExtra("action", 0));
    }

    @Test
    public void autoLoginUsesTheTokenThenThePasswordOrSwitches() throws Exception {
        start("dave_4");
        firstLogin("dave_4", "pass123");
        Host.idleUntil(() -> Config.isLoginDone);

        // The second login reuses the saved token, as the logged tokenLogin response shows.
        Config.isLoginDone = false;
        game.login();
        assertEquals("正在登录：dave_4", text(opened(), "bn_auto_login_tv_name"));
        Host.idleUntil(() -> Config.isLoginDone);
        assertTrue(Host.logged("BINGNIAO", "tokenLogin response: {\"ret\":1"));

        Config.isLoginDone = false;
        // With loginToken cleared, auto login falls back to the saved password. That gives the
        // second login response, after the first login's.
        game.getSharedPreferences("loginToken", 0).edit().clear().commit();
        game.login();
        opened();
        Host.idleUntil(() -> Config.isLoginDone);
        assertEquals(2, Host.logs("BINGNIAO").stream().filter(m -> m.startsWith("login response: {\"ret\":1")).count());

        game.login();
        ActivityContainer page = opened();
        // Switching during auto login stops it: for two seconds no further response is logged, and
        // the form shows the saved name.
        view(page, "bn_auto_login_btn_switch").performClick();
        int logged = Host.logs("BINGNIAO").size();
        wait(2000);
        assertEquals("dave_4", text(page, "bn_etx_user_name"));
        assertFalse(Host.logs("BINGNIAO").subList(logged, Host.logs("BINGNIAO").size()).stream()
                .anyMatch(m -> m.contains("response")));

        login(page, "dave_4", "wrong99");   // 切换账号后点登录: 同普通登录
        // A progress dialog shows while the login request runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Host.idleUntil(() -> "登录失败,账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Config.isLoginDone = false;
        login(page, "dave_4", "pass123");
        Host.idleUntil(() -> Config.isLoginDone);
    }

    @Test
    public void aSavedAccountPickedAfterAFailedOneUsesItsOwnPasswordAndBackLeavesTheDropDownWorking() throws Exception {
        start("gina_7", "hank_8");
        // hank_8's server password changes before it is ever saved on the device, so it is typed
        // as other88 here.
        password("hank_8", "pass123", "other88");
        firstLogin("gina_7", "pass123");
        Host.idleUntil(() -> Config.isLoginDone);
        game.login();
        ActivityContainer page = opened();
        view(page, "bn_auto_login_btn_switch").performClick();
        idle();
        Config.isLoginDone = false;
        login(page, "hank_8", "other88");
        Host.idleUntil(() -> Config.isLoginDone);
        password("gina_7", "pass123", "other77");   // changed on another device

        game.login();
        ActivityController<ActivityContainer> controller = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(game).getNextStartedActivity()).setup();
        idle();
        page = controller.get();
        view(page, "bn_auto_login_btn_switch").performClick();
        idle();
        // gina_7's saved password is now stale, so picking it fails. Picking hank_8 next must use
        // hank_8's own saved password, and uid 100002 shows that it did.
        pick(page, "gina_7");
        view(page, "bn_btn_ok").performClick();
        Host.idleUntil(() -> "登录失败,账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The drop-down reopens only 300 ms after closing, so this waits before picking again.
        wait(400);
        pick(page, "hank_8");
        Config.isLoginDone = false;
        view(page, "bn_btn_ok").performClick();
        Host.idleUntil(() -> Config.isLoginDone);
        assertEquals("100002", Config.uid);

        game.login();   // the drop-down is open when back cancels the page
        controller = Robolectric.buildActivity(ActivityContainer.class, shadowOf(game).getNextStartedActivity()).setup();
        wait(400);
        view(controller.get(), "bn_auto_login_btn_switch").performClick();
        idle();
        dropDown(controller.get());
        // The popup of the page being cancelled is kept to check that the next page shows a new
        // one.
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        controller.get().onBackPressed();
        // The old page goes through pause, stop and destroy before the next login opens a fresh
        // one.
        controller.pause().stop().destroy();
        game.login();
        page = opened();
        view(page, "bn_auto_login_btn_switch").performClick();
        wait(400);
        dropDown(page);
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The new page's drop-down must be a different popup, and it must be showing.
        assertTrue(second != first && second.isShowing());
    }

    @Test
    public void floatBallSwitchesToAnotherAccount() throws Exception {
        start("erin_5", "frank_6");
        firstLogin("erin_5", "pass123");
        Host.idleUntil(() -> Config.isLoginDone);

        View ball = FloatWindowSmallView.getInstance();
        // A down and an up at the same point 50 ms apart make a tap, which opens the ball's menu.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // View 22 in the menu holds the switch-account label; clicking view 2 opens the login
        // page.
        assertEquals("切号", ((TextView) menu.findViewById(22)).getText());
        menu.findViewById(2).performClick();

        ActivityContainer page = opened();
        // The page opens with the current account's name already filled in.
        assertEquals("erin_5", text(page, "bn_etx_user_name"));
        login(page, "frank_6", "pass123");
        // Logging in with another account reports OnSwitchAccountBySDK(1) instead of OnComplete,
        // and uid becomes frank_6's.
        Host.idleUntil(() -> Host.logged("Unity", "Game.OnSwitchAccountBySDK(1)"));
        assertEquals("100002", Config.uid);
    }
}
