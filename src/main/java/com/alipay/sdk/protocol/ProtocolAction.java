/*
 * Turns one action object from the gateway answer into a typed ProtocolAction whose params are
 * copied as strings.
 */
package com.alipay.sdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An action from the gateway's answer: {"name":"WapPay","params":["..."]}.
 */
public class ProtocolAction
{
  public ActionType type;
  public String[] params;
  
  /** The action in json; empty when its name is no known ActionType. */
  public static List<ProtocolAction> parse(JSONObject json)
  {
    List<ProtocolAction> actions = new ArrayList<ProtocolAction>();
    String name = json.optString("name");
    // Matching is by exact, case-sensitive enum name, so at most one action is added; "wappay" or
    // a missing name gives an empty list.
    for (ActionType type : ActionType.values())
    {
      if (type.name().equals(name))
      {
        ProtocolAction action = new ProtocolAction();
        action.type = type;
        JSONArray paramsJson = json.optJSONArray("params");
        // A missing params array gives a zero-length array, never null; a non-string item such as
        // 12 becomes "12".
        action.params = new String[paramsJson == null ? 0 : paramsJson.length()];
        for (int i = 0; i < action.params.length; i++) {
          action.params[i] = paramsJson.optString(i);
        }
        actions.add(action);
      }
    }
    return actions;
  }
}
