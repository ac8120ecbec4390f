package com.alipay.sdk.auth;

final class JsEvaluator
  implements Runnable
{
  final String script;
  final AuthActivity activity;
  
  JsEvaluator(AuthActivity paramAuthActivity, String paramString)
  {
    this.activity = paramAuthActivity;
    this.script = paramString;
  }
  
  @Override
  public final void run()
  {
    // Any exception from the load is dropped.
    try
    {
      AuthActivity localAuthActivity = this.activity;
      // The "javascript:" prefix makes loadUrl run the script in the current page, e.g. "f()"
      // becomes "javascript:f()".
      StringBuilder localStringBuilder = new StringBuilder("javascript:");
      localStringBuilder.append(this.script);
      localAuthActivity.webView.loadUrl(localStringBuilder.toString());
      return;
    }
    catch (Exception localException) {}
  }
}
