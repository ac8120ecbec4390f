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
  
  public JsCall(String paramString)
    throws JSONException
  {
    JSONObject localJSONObject = new JSONObject(paramString);
    this.func = localJSONObject.optString("func");
    this.callback = localJSONObject.optString("callback");
  }
}
