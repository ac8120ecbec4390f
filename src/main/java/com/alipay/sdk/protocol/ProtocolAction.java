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
  
  /** The action in paramJSONObject; empty when its name is no known ActionType. */
  public static List<ProtocolAction> parse(JSONObject paramJSONObject)
  {
    List<ProtocolAction> localList = new ArrayList<ProtocolAction>();
    String str = paramJSONObject.optString("name");
    for (ActionType localActionType : ActionType.values())
    {
      if (localActionType.name().equals(str))
      {
        ProtocolAction localProtocolAction = new ProtocolAction();
        localProtocolAction.type = localActionType;
        JSONArray localJSONArray = paramJSONObject.optJSONArray("params");
        localProtocolAction.params = new String[localJSONArray == null ? 0 : localJSONArray.length()];
        for (int i = 0; i < localProtocolAction.params.length; i++) {
          localProtocolAction.params[i] = localJSONArray.optString(i);
        }
        localList.add(localProtocolAction);
      }
    }
    return localList;
  }
}
