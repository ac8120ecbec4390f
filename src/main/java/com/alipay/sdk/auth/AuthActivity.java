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
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.url = getIntent().getStringExtra("redirectUri");
    this.webView = new WebView(this);
    this.webView.getSettings().setJavaScriptEnabled(true);
    final AuthBridgeHandler localHandler = new AuthBridgeHandler(this);
    // The page calls AuthBridge.call('{"func":"close","callback":"onAnswer"}').
    this.webView.addJavascriptInterface(new Object()
    {
      @JavascriptInterface
      public void call(String paramString)
      {
        try
        {
          localHandler.handle(new JsCall(paramString));
        }
        catch (JSONException localJSONException)
        {
          Log.w("auth bridge, bad call: " + paramString);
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
  public static void handleJsCall(AuthActivity paramAuthActivity, JsCall paramJsCall)
  {
    boolean bool = "close".equals(paramJsCall.func);
    String str = bool ? "{\"error\":0}" : "{\"error\":1}";
    paramAuthActivity.runOnUiThread(new JsEvaluator(paramAuthActivity, paramJsCall.callback + "(" + str + ")"));
    if (bool) {
      paramAuthActivity.runOnUiThread(new ActivityFinisher(paramAuthActivity));
    }
  }
  
  public static void handleFinish(AuthActivity paramAuthActivity)
  {
    paramAuthActivity.finish();
  }
}
