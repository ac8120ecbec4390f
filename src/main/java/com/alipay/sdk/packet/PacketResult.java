/*
 * Wraps the gateway's parsed JSON reply; PacketClient.send builds one from the whole response
 * body.
 */
package com.alipay.sdk.packet;

import org.json.JSONObject;

/**
 * The gateway's answer.
 */
public class PacketResult
{
  private final JSONObject json;
  
  public PacketResult(JSONObject json)
  {
    this.json = json;
  }
  
  public JSONObject getJson()
  {
    return this.json;
  }
}
