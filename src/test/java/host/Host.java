package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.example.qjzr.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.UnionServer;

/**
 * The host's part (what a device gives the app): the union server stand-in on 127.0.0.1 with
 * BN_SERVER pointing at it, a signing certificate for the package, the launcher's start of
 * MainActivity, and the main looper run until something has happened.
 */
public final class Host {

    public static UnionServer server;

    /** Starts the server stand-in and points the app at it, as a fresh device and process. */
    public static UnionServer prepare() throws IOException {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("3082010a0282010100")};
        if (server != null) {
            server.stop();
        }
        server = UnionServer.start(0);
        info.applicationInfo.metaData.putString("BN_SERVER", server.getUrl());
        return server;
    }

    /** Starts MainActivity with the package's launch intent, as the launcher does. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper, its clock keeping step with real time, until done holds. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What was logged under a tag, e.g. "Unity" (messages sent to Unity and MainActivity's log). */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static boolean logged(String tag, String text) {
        for (String message : logs(tag)) {
            if (message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The SDK's singletons outlive one test in a JVM; a new process would start them empty. */
    private static void reset() {
        try {
            Object sdk = com.jaltano.sdk.union.UnionSDK.getInstance();
            set(sdk, "initContext", null);
            set(sdk, "loginContext", null);
            set(com.jaltano.sdk.union.UnionSDK.class, "isLoginView", false);
            set(com.jaltano.sdk.union.UnionSDK.class, "isFloatWidgetShowed", false);
            set(com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView.class, "smallView", null);
            set(com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView.class, "popupWindow", null);
            set(com.jaltano.sdk.union.ui.floatwidget.FloatWindowSmallView.class, "ishide", true);
            com.jaltano.sdk.union.ui.UserLoginFragment.isShowSignUp = false;
            set(com.jaltano.sdk.union.ui.UserLoginFragment.class, "isPopupWindow", true);
            set(com.jaltano.sdk.union.ui.UserLoginFragment.class, "popupWindow", null);
            for (String name : new String[]{"context", "appId", "appKey", "paySign", "xmlChannel"}) {
                set(com.jaltano.sdk.union.common.SdkInfo.class, name, null);
            }
            set(com.jaltano.sdk.union.account.UserManager.class, "userInfo", null);
            set(com.jaltano.sdk.union.account.UserInfo.class, "uid", "");
            set(com.jaltano.sdk.union.account.UserInfo.class, "accessToken", "");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }
}
