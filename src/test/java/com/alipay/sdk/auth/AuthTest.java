/*
 * Robolectric tests for AuthSession.startAuth and AuthActivity, driven from a game MainActivity
 * launched by Host. Host also runs a local server whose routes decide the gateway answers. The
 * tests cover four things: the intent that opens the auth page with its gateway URL, result code
 * 202 when no page can be opened, the AuthBridge replies, and cancelling through the back dialog
 * with result code 150.
 */
package com.alipay.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.qjzr.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private static final String REDIRECT = "myapp://auth/done";

    /** Starts a session from the launched game as the app would and returns what it opened. */
    private static Intent startAuth(String appId) {
        // Host.prepare must have run first; openAuthPage and the first two tests call it before
        // this.
        MainActivity main = Host.launch();
        // The arguments are app id, product id, redirect URI and pid, matching the query asserted
        // in the first test.
        AuthSession.startAuth(main, new APAuthInfo(appId, "prod 1", REDIRECT, "pid1"));
        Intent[] opened = new Intent[1];
        // The activity is opened asynchronously, so the looper is idled until one is recorded; the
        // one-element array carries it out of the lambda.
        Host.idleUntil(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        return opened[0];
    }

    private static AuthActivity openAuthPage() throws Exception {
        Host.prepare();
        return Robolectric.buildActivity(AuthActivity.class, startAuth("app1")).setup().get();
    }

    @Test
    public void startAuthOpensAuthActivityOnTheGatewaysPage() throws Exception {
        Host.prepare();
        Intent intent = startAuth("app1");
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        // "prod 1" is form-encoded as "prod+1" and the redirect's colon and slashes are
        // percent-encoded.
        assertEquals("https://api.example/auth?app_id=app1&product_id=prod+1&pid=pid1&redirect_uri=myapp%3A%2F%2Fauth%2Fdone",
                intent.getStringExtra("params"));
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // The page loads the params URL exactly as received.
        assertEquals(intent.getStringExtra("params"), shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void noWapPayAnswerOrFailedSendOpensResultCode202() throws Exception {
        Host.prepare();
        // The gateway answers a request without app_id with no action.
        Intent intent = startAuth("");
        // With no page to show, the redirect URI itself is opened as a VIEW intent carrying
        // resultCode=202.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(REDIRECT + "?resultCode=202", intent.getDataString());

        // A gateway reply without its form leads to the same 202 redirect.
        Host.server.route("/gateway", params -> "{\"msg\":\"busy\"}");   // an answer without its form
        assertEquals(REDIRECT + "?resultCode=202", startAuth("app1").getDataString());

        // The server is stopped without a new prepare, so a failed request also yields 202.
        Host.server.stop();
        assertEquals(REDIRECT + "?resultCode=202", startAuth("app1").getDataString());
    }

    @Test
    public void bridgeCallIsAnsweredInThePageAndCloseFinishes() throws Exception {
        AuthActivity page = openAuthPage();
        Object bridge = shadowOf(page.webView).getJavascriptInterface("AuthBridge");
        // The shadow returns the bridge as Object, so call is invoked through reflection with a
        // JSON string naming func and callback.
        bridge.getClass().getMethod("call", String.class).invoke(bridge, "{\"func\":\"ping\",\"callback\":\"onAnswer\"}");
        // Answers reach the page as a javascript: URL calling the named callback; an unknown func
        // gets error 1 and the page stays open.
        assertEquals("javascript:onAnswer({\"error\":1})", shadowOf(page.webView).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        bridge.getClass().getMethod("call", String.class).invoke(bridge, "{\"func\":\"close\",\"callback\":\"onAnswer\"}");
        // close answers error 0 before the page finishes.
        assertEquals("javascript:onAnswer({\"error\":0})", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backShowsCancelDialogWhoseCancelOpensResultCode150() throws Exception {
        AuthActivity page = openAuthPage();
        // Both key-down and key-up are sent; the dialog opens and the page stays open.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(page.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, result.getAction());
        assertEquals(REDIRECT + "?resultCode=150", result.getDataString());
        assertTrue(page.isFinishing());
    }
}
