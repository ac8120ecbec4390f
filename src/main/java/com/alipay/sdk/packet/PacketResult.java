package com.alipay.sdk.packet;

import org.json.JSONObject;

/**
 * The gateway's answer.
 */
public class PacketResult
{
  private final JSONObject json;
  
  public PacketResult(JSONObject paramJSONObject)
  {
    this.json = paramJSONObject;
  }
  
  public JSONObject getJson()
  {
    return this.json;
  }
}
