package com.alipay.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alipay.sdk.authjs.JsCall;
import com.jaltano.sdk.union.common.Log;

import org.json.JSONException;

/**
 * Shows the auth page ("params") and hands its result to the app through the redirect URI
 * ("redirectUri").
 */
public class AuthActivity
  extends Activity
{
  public WebView webView;
  /** The redirect URI; results are opened as url?resultCode=... */
  public String url;
  public boolean canceled;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.url = getIntent().getStringExtra("redirectUri");
    this.webView = new WebView(this);
    this.webView.getSettings().setJavaScriptEnabled(true);
    final AuthBridgeHandler bridgeHandler = new AuthBridgeHandler(this);
    // The page calls AuthBridge.call('{"func":"close","callback":"onAnswer"}').
    this.webView.addJavascriptInterface(new Object()
    {
      @JavascriptInterface
      public void call(String json)
      {
        try
        {
          bridgeHandler.handle(new JsCall(json));
        }
        catch (JSONException e)
        {
          Log.w("auth bridge, bad call: " + json);
        }
      }
    }, "AuthBridge");
    setContentView(this.webView);
    this.webView.loadUrl(getIntent().getStringExtra("params"));
  }
  
  @Override
  public void onBackPressed()
  {
    new AuthDialog(this).dialog.show();
  }
  
  /** Answers the page's call through its callback; "close" also finishes the activity. */
  public static void handleJsCall(AuthActivity activity, JsCall call)
  {
    boolean isClose = "close".equals(call.func);
    String answer = isClose ? "{\"error\":0}" : "{\"error\":1}";
    activity.runOnUiThread(new JsEvaluator(activity, call.callback + "(" + answer + ")"));
    if (isClose) {
      activity.runOnUiThread(new ActivityFinisher(activity));
    }
  }
  
  public static void handleFinish(AuthActivity activity)
  {
    activity.finish();
  }
}
