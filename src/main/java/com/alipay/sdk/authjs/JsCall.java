package com.alipay.sdk.authjs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from the page: {"func":"...","callback":"fn"}; the answer goes to fn(answer).
 */
public class JsCall
{
  public final String func;
  public final String callback;
  
  public JsCall(String json)
    throws JSONException
  {
    JSONObject obj = new JSONObject(json);
    this.func = obj.optString("func");
    this.callback = obj.optString("callback");
  }
}
