/*
 * Adapts AuthActivity to the JsCallHandler interface: each incoming JsCall is passed, together
 * with the stored activity, to AuthActivity.handleJsCall.
 */
package com.alipay.sdk.auth;

import com.alipay.sdk.authjs.JsCall;
import com.alipay.sdk.authjs.JsCallHandler;

final class AuthBridgeHandler
  implements JsCallHandler
{
  final AuthActivity activity;
  
  AuthBridgeHandler(AuthActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void handle(JsCall call)
  {
    AuthActivity.handleJsCall(this.activity, call);
  }
}
