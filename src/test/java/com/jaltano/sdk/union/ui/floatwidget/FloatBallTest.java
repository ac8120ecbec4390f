/*
 * Tests the floating ball and exposes static helpers that AccountCentreTest reuses. login
 * registers a user on the local server, launches the game and submits the login form. press and
 * touch turn screen coordinates into events on the ball's window, while labels, texts and click
 * find and tap views by their visible text. hide, shake and leave drive the hide dialog, the
 * accelerometer and the app's lifecycle, and each asserts the ball's visibility afterwards. All of
 * it works on the singleton FloatWindowSmallView, so login has to come first.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.hardware.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.example.qjzr.MainActivity;
import com.jaltano.sdk.union.ui.ActivityContainer;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Cryptography;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.net.URL;
import java.util.*;
import java.util.stream.*;

import host.Host;
import server.UploadRoutes;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /** A device with an accelerometer, an account on the stand-in, Unity's login(). */
    public static MainActivity login(String name, String pass) throws Exception {
        // The accelerometer is added before the game launches, so that a listener registered at
        // start-up has a sensor to attach to.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The server stores the MD5 of the password, while the form below is typed with the plain
        // password.
        call("/user/register?user_name=" + name + "&password=" + Cryptography.md5(pass));
        var main = Host.launch();
        main.login();
        var page = Robolectric.buildActivity(ActivityContainer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Switches the container to the account login form and runs the looper so its fields exist
        // before they are filled.
        id(page, "bn_btn_user_login").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) id(page, "bn_etx_user_name")).setText(name);
        ((EditText) id(page, "bn_etx_user_pass")).setText(pass);
        id(page, "bn_btn_ok").performClick();
        // Login is complete only when the SDK's success message appears in the Unity log, which
        // happens after the server round trip.
        Host.idleUntil(() -> Host.logged("Unity", "登录成功"));
        return main;
    }

    public static View id(Activity page, String name) {
        return page.findViewById(UIManager.getID(page, name));
    }

    public static String call(String path) throws Exception {
        // Reads the whole response body as UTF-8, so plain-text answers such as an SMS code come
        // back as a string.
        return new String(new URL(Host.server.getUrl() + path).openStream().readAllBytes(), "UTF-8");
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static Stream<TextView> labels(View root) {
        // Collects only shown TextViews, parent before children, depth first, so texts lists
        // labels in on-screen tree order and skips hidden ones.
        Stream<TextView> own = root instanceof TextView && root.isShown() ? Stream.of((TextView) root) : Stream.empty();
        return Stream.concat(own, !(root instanceof ViewGroup) ? Stream.empty() : IntStream.range(0, ((ViewGroup) root)
                .getChildCount()).boxed().flatMap(i -> labels(((ViewGroup) root).getChildAt(i))));
    }

    public static List<String> texts(View root) {
        return labels(root).map(v -> v.getText().toString()).toList();
    }

    public static void click(View root, String text) {
        // Takes the first label with exactly this text and climbs to the nearest clickable
        // ancestor; a missing label throws from get().
        View view = labels(root).filter(v -> v.getText().toString().equals(text)).findFirst().get();
        for (; !view.isClickable(); view = (View) view.getParent()) {
        }
        view.performClick();
        // Runs the posted work so that whatever the click starts is visible when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WindowManager.LayoutParams at() {
        // The ball's window position; x and y change as the ball slides along the edge.
        return (WindowManager.LayoutParams) FloatWindowSmallView.getInstance().getLayoutParams();
    }

    static void ball(int visibility) {
        assertEquals(visibility, FloatWindowSmallView.getInstance().getVisibility());
    }

    /** A finger at (x, y) on a screen with a 24 px status bar. */
    static void touch(int action, float x, float y) {
        var event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        // Converts a screen point to the ball's own coordinates: subtract its window position plus
        // the 24 px status bar, so (at().x + 25, at().y + 49) becomes (25, 25).
        event.offsetLocation(-at().x, -at().y - 24);
        FloatWindowSmallView.getInstance().dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the ball's centre, moves through the (x, y) pairs, lets go. */
    public static void press(float... to) {
        float x = at().x + 25, y = at().y + 49;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < to.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, x = to[i], y = to[i + 1]);
        }
        // Lifting at the last point reached keeps a press with no moves a pure tap at the centre.
        touch(MotionEvent.ACTION_UP, x, y);
    }

    static View hide() {
        // Dragging the ball down to y 466 is what raises the hide dialog, which is why the ball is
        // already gone before a button is chosen.
        press(160, 300, 160, 465, 160, 466);
        ball(GONE);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static View menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void shake(int visibility) throws InterruptedException {
        // Shakes are spaced more than a second apart in real time; 30 on x on top of 9.8 of
        // gravity on z is the jolt delivered.
        Thread.sleep(1100);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[]{30, 0, 9.8f})
                .setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
        ball(visibility);
    }

    static void leave(MainActivity main, boolean leave) {
        var process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 0, null);
        // 400 and 100 are RunningAppProcessInfo's background and foreground importance, which is
        // how the app can tell it has left the foreground.
        process.importance = leave ? 400 : 100;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        var app = ShadowInstrumentation.getInstrumentation();
        if (leave) {
            // The ball must be gone right after onPause, before onStop, and it must be back once
            // onResume has run.
            app.callActivityOnPause(main);
            ball(GONE);
            app.callActivityOnStop(main);
        } else {
            app.callActivityOnRestart(main);
            app.callActivityOnStart(main);
            app.callActivityOnResume(main);
            ball(VISIBLE);
        }
    }

    static void uploads(String path, long count) {
        // Waits for exactly count uploads whose path begins with path; any other count keeps
        // waiting until Host.idleUntil times out.
        Host.idleUntil(() -> UploadRoutes.received.stream().filter(u -> u.startsWith(path)).count() == count);
    }

    @Before
    public void prepare() throws Exception {
        Host.prepare();
    }

    @Test
    public void ballShowsOnceOpensMenuSlidesHidesShakesFollowsLifecycle() throws Exception {
        var main = login("player1", "secret1");
        main.showGameSpirit();
        // A second call must not add a second ball window, which the count of FloatWindowSmallView
        // views checks.
        main.showGameSpirit();
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().stream().filter(v -> v instanceof FloatWindowSmallView).count());

        press();
        assertEquals(List.of("个人", "切号", "客服"), texts(menu()));
        press(200, 200, 250, 200);
        // After a drag the ball slides on its own, so the test waits for it to settle at x 320
        // rather than checking at once.
        Host.idleUntil(() -> at().x == 320);

        click(hide(), "取消");
        ball(VISIBLE);
        click(hide(), "隐藏");
        ball(GONE);
        // A shake brings a hidden ball back. After a return to the foreground the ball is visible,
        // so the later shake hides it, and each background visit adds one online-time upload.
        shake(VISIBLE);

        uploads("/index/startGame", 1);
        leave(main, true);
        uploads("/index/onlineTime", 1);
        leave(main, false);
        shake(GONE);
        leave(main, true);
        uploads("/index/onlineTime", 2);
    }

    @Test
    public void aNewGameLoggedInBehindItsLoginPageShowsTheBallWhichOneShakeHides() throws Exception {
        var app = ShadowInstrumentation.getInstrumentation();
        var main = login("player3", "secret3");
        // The first game is torn down so that the next launch starts a fresh MainActivity in the
        // same process.
        app.callActivityOnPause(main);
        app.callActivityOnStop(main);
        app.callActivityOnDestroy(main);

        main = Host.launch();
        main.login();   // 自动登录页盖住游戏时小球建好, 回到游戏后摇一次即隐藏
        app.callActivityOnPause(main);
        Robolectric.buildActivity(ActivityContainer.class, shadowOf(main).getNextStartedActivity()).setup();
        // Two success messages: one from the first game's login and one from the automatic login
        // in the container.
        Host.idleUntil(() -> Host.logs("Unity").stream().filter(m -> m.startsWith("登录成功")).count() == 2);
        app.callActivityOnResume(main);
        ball(VISIBLE);
        shake(GONE);
    }

    @Test
    public void shortMoveTapsDragSlidesLeftHideDialogIgnoresShakeNotBack() throws Exception {
        login("player2", "secret2");
        // A 10 px move on each axis still counts as a tap, so the menu opens.
        press(at().x + 35, at().y + 59);
        assertTrue(menu().isShown());
        press(100, 100);
        assertFalse(menu().isShown());
        // A drag to (100, 100) closes the menu and the ball slides to the left edge.
        Host.idleUntil(() -> at().x == 0);
        hide();
        // While the hide dialog is open a shake changes nothing, and dismissing the dialog with
        // back brings the ball back.
        shake(GONE);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ball(VISIBLE);
    }
}
