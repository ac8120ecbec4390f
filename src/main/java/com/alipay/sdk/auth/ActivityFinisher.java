/*
 * Runnable that hands its stored AuthActivity to AuthActivity.handleFinish when run.
 */
package com.alipay.sdk.auth;

final class ActivityFinisher
  implements Runnable
{
  final AuthActivity activity;
  
  ActivityFinisher(AuthActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    AuthActivity.handleFinish(this.activity);
  }
}
