/*
 * Drives the account SDK's screens that follow MainActivity.login against Host.server. setUp
 * registers alice1 with an md5 password on the server; each test then sets server behaviour
 * through /stub/ paths and follows the screens the SDK starts. open waits for a started intent
 * with the wanted action extra and builds an ActivityContainer from it; type and click find views
 * by resource name through UIManager. Play time lives in jaltano/bn_info on external storage as
 * JSON keyed by user name, with a date,milliseconds value.
 */
package com.jaltano.sdk.union.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.qjzr.MainActivity;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.UserLoginFragment;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Cryptography;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import host.Host;

/** What follows a login (UserManager.checkUserInfo), real-name logins, play time, YH migration. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * sd holds both the play-time file and the bind-info file that the migration test writes.
     */
    private final File sd = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // alice1 exists on the server before every test; its password is sent as an md5 hash.
        call("/user/register?user_name=alice1&password=" + Cryptography.md5("secret1"));
    }

    @Test
    public void afterLoginBindPhoneLaterKeepsItClosedAndTheBulletinShows() throws Exception {
        // The bulletin content is URL-encoded because it holds non-ASCII text.
        call("/stub/bulletin?title=t&content=" + URLEncoder.encode("今晚维护", "UTF-8"));
        MainActivity main = Host.launch();
        login(main, "alice1", "secret1");
        ActivityContainer bind = open(38);
        // Choosing later on the action 38 screen leads on to the bulletin dialog.
        click(bind, "bn_btn_later");
        Host.idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).equals("今晚维护"));

        main.login();   // 自动登录, 这次不再提示绑定手机
        open(33);
        // Both logins succeed and the bulletin is logged twice, yet no second action 38 screen may
        // be started.
        Host.idleUntil(() -> Host.logs("Unity").stream().filter(m -> m.startsWith("登录成功")).count() == 2);
        Host.idleUntil(() -> Host.logs("BINGNIAO").stream().filter(m -> m.startsWith("bulletin: ")).count() == 2);
        assertNull(next(38));
    }

    @Test
    public void serverRequiringRealNameOpensTheFormAfterLogin() throws Exception {
        call("/stub/config?must_real_name=1");
        login(Host.launch(), "alice1", "secret1");
        // With must_real_name set, the action 49 screen opens with no type extra, and no action 38
        // screen follows.
        assertNull(open(49).getIntent().getStringExtra("type"));
        assertNull(next(38));
    }

    @Test
    public void loginRefusedForRealNameIsCompletedByTheFormAndClosingItCancels() throws Exception {
        call("/stub/config?login_real_name=1");
        MainActivity main = Host.launch();
        login(main, "alice1", "secret1");
        ActivityContainer form = open(49);
        // login_real_name turns the login itself into the action 49 form with type login; closing
        // the form reports a cancel to Unity.
        assertEquals("login", form.getIntent().getStringExtra("type"));
        click(form, "bn_btn_close");
        Host.idleUntil(() -> Host.logged("Unity", "登录取消"));

        main.login();   // 再次打开: 自动登录仍被要求实名
        open(33);
        form = open(49);
        // A seven-digit ID is refused with a toast and the form stays open; the 18-character ID
        // ending in X is then accepted and the login completes.
        type(form, "bn_etx_real_name", "张三");
        type(form, "bn_etx_id_card", "1234567");
        click(form, "bn_btn_ok");
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        type(form, "bn_etx_id_card", "11010519491231002X");
        click(form, "bn_btn_ok");
        Host.idleUntil(() -> Host.logged("Unity", "登录成功"));
    }

    @Test
    public void phoneSignUpRefusedForRealNameHandsItsCodeToTheForm() throws Exception {
        call("/stub/config?login_real_name=1");
        MainActivity main = Host.launch();
        main.login();
        ActivityContainer page = open(33);   // 没有保存的账号: 快速注册页, 转到手机注册
        click(page, "bn_btn_tel_signup");
        type(page, "bn_etx_user_tel", "13800001111");
        click(page, "bn_btn_code");
        // The code exists only after bn_btn_code asks for it, so /stub/smscode is polled until it
        // is non-empty.
        Host.idleUntil(() -> !call("/stub/smscode?tel=13800001111").isEmpty());
        type(page, "bn_etx_code", call("/stub/smscode?tel=13800001111"));
        ((CheckBox) view(page, "bn_checkbox_protocol")).setChecked(true);
        click(page, "bn_btn_ok");
        ActivityContainer form = open(49);
        assertEquals("tel_sign_up", form.getIntent().getStringExtra("type"));
        // The form carries type tel_sign_up and a 32-character code from the refused sign-up.
        assertEquals(32, form.getIntent().getStringExtra("code").length());
        type(form, "bn_etx_real_name", "李四");
        type(form, "bn_etx_id_card", "110105194912310021");
        click(form, "bn_btn_ok");
        Host.idleUntil(() -> Host.logged("Unity", "登录成功"));
        // The new account is named after the phone number.
        assertEquals("13800001111", UserManager.getInstance().getUserInfo().getUserName());
    }

    @Test
    public void playTimeNearFiveHoursWarnsAndThenAsksForRealNameOrQuit() throws Exception {
        call("/stub/config?must_real_name=1&au5hour=1");
        // 298 minutes already played today, stored in milliseconds (298 * 60000 = 17880000).
        File times = playTime(LocalDate.now() + "," + 298 * 60000);
        MainActivity main = Host.launch();
        login(main, "alice1", "secret1");
        open(49);
        assertEquals("当前账号未实名认证,还有10分钟即将到达每天游玩时间", ShadowToast.getTextOfLatestToast());

        // One idle minute adds 60000 to today's entry, making 299 minutes, and brings up the
        // dialog; its positive button reopens the form with type quit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(Files.readString(times.toPath()).contains(LocalDate.now() + "," + 299 * 60000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("5个小时"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("quit", open(49).getIntent().getStringExtra("type"));
    }

    @Test
    public void playTimeOfAnotherDayIsCountedAgainFromZero() throws Exception {
        call("/stub/config?must_real_name=1&au5hour=1");
        // An entry dated yesterday is dropped, so one idle minute leaves 60000 for today and
        // nothing else in the file.
        File times = playTime(LocalDate.now().minusDays(1) + "," + 299 * 60000);
        MainActivity main = Host.launch();
        login(main, "alice1", "secret1");
        open(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("{\"alice1\":\"" + LocalDate.now() + ",60000\"}", Files.readString(times.toPath()));

        main.login();   // 再次登录: 仍是一个计时, 每分钟只加一次
        open(33);
        open(49);
        // Another minute must bring the total to 120000, not 180000, which would mean two timers
        // each adding 60000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("{\"alice1\":\"" + LocalDate.now() + ",120000\"}", Files.readString(times.toPath()));
    }

    @Test
    public void sdkType0MovesYhAccountsAtInitIntoTheDropDown() throws Exception {
        // sdk_type 0 is written into the app's metadata before launch, so it is already set when
        // the SDK initialises.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("sdk_type", "0");
        // Of the two accounts in prefs file 2001, only the bound yh_a may appear in the list; the
        // unbound yh_x must not.
        app.getSharedPreferences("2001", 0).edit()
                .putString("9001", "{\"isBind\":true,\"user_name\":\"yh_a\",\"pass\":\"p1\",\"game_name\":\"仙侠\",\"role_name\":\"剑客\",\"server_name\":\"一区\"}")
                .putString("9002", "{\"isBind\":false,\"user_name\":\"yh_x\",\"pass\":\"p9\"}").commit();
        // A second source: a JSON file on external storage holding the bound yh_b.
        File card = new File(sd, "jaltano/" + Cryptography.md5("bnBindInfo") + "/2001");
        card.getParentFile().mkdirs();
        Files.writeString(card.toPath(), "{\"9003\":{\"isBind\":true,\"user_name\":\"yh_b\",\"pass\":\"p2\",\"game_name\":\"仙侠\",\"role_name\":\"法师\"}}");

        MainActivity main = Host.launch();
        main.login();
        ActivityContainer page = open(33);
        click(page, "bn_btn_drop_down");
        // The drop-down list is read from UserLoginFragment's static popupWindow.
        PopupWindow popup = ReflectionHelpers.getStaticField(UserLoginFragment.class, "popupWindow");
        ListView list = (ListView) popup.getContentView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, "bn_login_unfold_user_name")).append(text(row, "bn_login_game_info"))
                    .append(text(row, "bn_login_unfold_time")).append('\n');
        }
        // yh_a shows role and server in a second bracket, while yh_b, which has no server, shows
        // game and role in one.
        assertTrue(rows.toString(), rows.toString().contains("yh_a( 原账号 : 仙侠 )( 剑客 | 一区 )"));
        assertTrue(rows.toString(), rows.toString().contains("yh_b( 原账号 : 仙侠 | 法师 )"));
        assertTrue(!rows.toString().contains("yh_x"));
        // Three seconds of real time must pass without an automatic login.
        long end = System.currentTimeMillis() + 3000;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        assertTrue(!Host.logged("BINGNIAO", "自动登录"));
    }

    // ---- 驱动界面 ----

    private static String call(String path) {
        // GETs a server path and returns the body as UTF-8; an IOException becomes unchecked so
        // that lambdas can call this.
        try (InputStream in = new URL(Host.server.getUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Marks the device as signed up so the login page stays up, then fills in the action 33 screen
     * and submits it.
     */
    private void login(MainActivity main, String name, String password) {
        // 本机注册过: 登录页不先转到快速注册
        app.getSharedPreferences("SignUpInfo", 0).edit().putInt("isGetSignUpInfo", 1).commit();
        main.login();
        ActivityContainer page = open(33);
        type(page, "bn_etx_user_name", name);
        type(page, "bn_etx_user_pass", password);
        click(page, "bn_btn_ok");
    }

    /**
     * Creates the folder, writes one alice1 entry as a JSON object, and returns the file.
     */
    private File playTime(String entry) throws IOException {
        File times = new File(sd, "jaltano/bn_info");
        times.getParentFile().mkdirs();
        Files.writeString(times.toPath(), "{\"alice1\":\"" + entry + "\"}");
        return times;
    }

    /** 等到某个 action 的界面被打开, 像系统那样启动它 */
    private ActivityContainer open(int action) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        Host.idleUntil(() -> (found[0] = next(action)) != null);
        return Robolectric.buildActivity(ActivityContainer.class, found[0]).setup().get();
    }

    private Intent next(int action) {
        // Drains started activities until one carries the wanted action extra; the ones passed on
        // the way are lost, and null means none was left.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getIntExtra("action", 0) == action) {
                return i;
            }
        }
        return null;
    }

    /**
     * Finds a view by resource name through UIManager.getID.
     */
    private static View view(View root, String id) {
        return root.findViewById(UIManager.getID(root.getContext(), id));
    }

    private static View view(ActivityContainer page, String id) {
        // Idles the main looper first so pending UI work has already run.
        shadowOf(Looper.getMainLooper()).idle();
        return view(page.getWindow().getDecorView(), id);
    }

    private static void type(ActivityContainer page, String id, String text) {
        ((EditText) view(page, id)).setText(text);
    }

    private static void click(ActivityContainer page, String id) {
        view(page, id).performClick();
        // Idles after the click so the work it posted runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, String id) {
        return ((TextView) view(row, id)).getText().toString();
    }
}
