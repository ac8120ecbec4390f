/*
 * Callback type for one parsed page call, given as a JsCall.
 */
package com.alipay.sdk.authjs;

public interface JsCallHandler
{
  void handle(JsCall call);
}
