/*
 * Drives the floating ball's account-centre and customer-service pages end to end against the
 * local server, reusing FloatBallTest's login, press, click and text helpers. menuItem logs in,
 * taps the ball and opens a menu page, and row opens a row's follow-up page. type, smsCode and
 * send fill and submit that page, and the tests then read the list rows back through states. Each
 * step must come after the previous one because every helper consumes the activity the last click
 * started.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import static com.jaltano.sdk.union.ui.floatwidget.FloatBallTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.MotionEvent;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    /**
     * Builds and resumes the activity from the intent that from started most recently, taking that
     * intent off its queue, so each click that starts a page must be followed by exactly one open.
     */
    static Activity open(Activity from, Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Logs in, opens the ball's menu item, waits for its list's three rows. */
    static ListView menuItem(String item, String list) throws Exception {
        var main = login("player", "secret12");
        press();
        click(menu(), item);
        // The personal item ("个人") opens AccountActivity and any other item opens
        // ResetPassActivity, as the code stands.
        var page = open(main, item.equals("个人") ? AccountActivity.class : ResetPassActivity.class);
        ListView rows = (ListView) id(page, list);
        // Waits until the list has laid out three child rows; the rows are filled from server
        // answers, so they are not there at once.
        Host.idleUntil(() -> rows.getChildCount() == 3);
        return rows;
    }

    static Activity row(ListView rows, int position) {
        // Each row click starts a ResetPassActivity for that row; the list's context is the
        // account page that started it.
        rows.performItemClick(rows.getChildAt(position), position, position);
        return open((Activity) rows.getContext(), ResetPassActivity.class);
    }

    /**
     * Takes pairs of an id suffix and its text, so ("bind_phone_number", "138…") fills
     * bn_float_btn_account_bind_phone_number; an odd-length list throws on the last index.
     */
    static void type(Activity page, String... to) {
        for (int i = 0; i < to.length; i += 2) {
            ((EditText) id(page, "bn_float_btn_account_" + to[i])).setText(to[i + 1]);
        }
    }

    static void send(Activity page) {
        // Counts toasts before submitting, so a failure shows as one more toast and success shows
        // as the page finishing; either ends the wait.
        int toasts = ShadowToast.shownToastCount();
        click(page.getWindow().getDecorView(), "提交");
        Host.idleUntil(() -> page.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    static void smsCode(Activity page, String tel) throws Exception {
        click(page.getWindow().getDecorView(), "获取验证码");
        // Waits for the toast confirming the code was sent, then asks the server's /stub/smscode
        // route for that number's code and types it in.
        Host.idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(page, "bind_phone_code", call("/stub/smscode?tel=" + tel));
    }

    static List<String> states(String... states) {
        // Interleaves the three row titles with their expected values: password, phone binding and
        // real-name status, in the order the list shows them.
        return List.of("修改密码", states[0], "绑定手机", states[1], "实名认证", states[2]);
    }

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @Test
    public void centreShowsServerStateChangesPassBindsUnbindsCertifies() throws Exception {
        ListView rows = menuItem("个人", "bn_float_btn_account_listView");
        assertTrue(texts(rows.getRootView()).contains("账号：player"));
        assertEquals(states("当前密码：secret12", "未绑定", "未认证"), texts(rows));
        // A down at y 10 and then a move to y 300 50 ms later is a vertical drag, which the list
        // must claim for itself.
        rows.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(rows.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 300, 0)));
        Activity page = row(rows, 0);
        type(page, "reset_pass_new_pass", "secret34", "reset_pass_new_pass_two", "secret34");
        send(page);
        page = row(rows, 1);
        type(page, "bind_phone_number", "13800000002");
        smsCode(page, "13800000002");
        send(page);
        assertEquals(states("当前密码：secret34", "已绑定", "未认证"), texts(rows));

        // Once a phone is bound, its row opens an alert dialog instead of a page, and the unbind
        // choice there starts the page that only needs an SMS code.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "解绑手机号");
        page = open((Activity) rows.getContext(), ResetPassActivity.class);
        smsCode(page, "13800000002");
        send(page);
        page = row(rows, 2);
        type(page, "real_name_name", "张三", "real_name_number", "440106198101010155");
        send(page);
        assertEquals(states("当前密码：secret34", "未绑定", "已认证"), texts(rows));
    }

    @Test
    public void newPassNeedsOldTwice6To20NotOld() throws Exception {
        Activity page = row(menuItem("个人", "bn_float_btn_account_listView"), 0);
        // Each case is old password, new password, repeat and the expected toast: mismatched
        // repeat, five characters, new equal to old, and a wrong old password; none of them may
        // close the page.
        for (String[] c : new String[][]{{"secret12", "secret34", "secret43", "输入的两次密码不一致"},
                {"secret12", "12345", "12345", "密码 长度 必须为6-20位"}, {"secret12", "secret12", "secret12", "新密码和旧密码不能相同"},
                {"secret99", "secret34", "secret34", "原密码错误"}}) {
            type(page, "reset_pass_old_pass", c[0], "reset_pass_new_pass", c[1], "reset_pass_new_pass_two", c[2]);
            send(page);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(page.isFinishing());
    }

    @Test
    public void serviceRowsOpenQqChatDiallerCopyWeChatId() throws Exception {
        ListView rows = menuItem("客服", "bn_float_btn_cs_listview");
        assertEquals(List.of("客服QQ", "800000001"), texts(rows).subList(0, 2));
        // Captured once so that each click's started intent can be read off the same queue in
        // order.
        ShadowActivity page = shadowOf((Activity) rows.getContext());
        click(rows, "QQ交谈");
        assertTrue(page.getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat?chat_type=crm&uin=800000001&"));
        click(rows, "拨打电话");
        Intent dial = page.getNextStartedActivity();
        // Action and data are joined into one string so a single assertion checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:020-12345678", dial.getAction() + " " + dial.getDataString());
        click(rows, "复制号码");
        ClipboardManager clipboard = (ClipboardManager) rows.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_sy", clipboard.getText().toString());
    }

    @Test
    public void sdkType3RowsComeFromQqinfoRoute() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // sdk_type is set in the app's metadata before login, so the service list is built from it
        // and gains the QQ group rows read at positions 4 to 7.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("sdk_type", "3");
        ListView rows = menuItem("客服", "bn_float_btn_cs_listview");
        assertEquals(List.of("游戏QQ群", "200000077", "", "加入QQ群"), texts(rows).subList(4, 8));
        click(rows, "加入QQ群");
        // The join link carries the group's web URL percent-encoded as its url parameter.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Dexample77",
                shadowOf((Activity) rows.getContext()).getNextStartedActivity().getDataString());
    }
}
