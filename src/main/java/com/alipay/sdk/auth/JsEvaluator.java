/*
 * Runs a script in the activity's WebView by loading it as a javascript: URL; any exception thrown
 * while loading is swallowed, so failures stay silent.
 */
package com.alipay.sdk.auth;

final class JsEvaluator
  implements Runnable
{
  final String script;
  final AuthActivity activity;
  
  JsEvaluator(AuthActivity activity, String script)
  {
    this.activity = activity;
    this.script = script;
  }
  
  @Override
  public final void run()
  {
    try
    {
      StringBuilder jsUrl = new StringBuilder("javascript:");
      jsUrl.append(this.script);
      this.activity.webView.loadUrl(jsUrl.toString());
      return;
    }
    catch (Exception e) {}
  }
}
