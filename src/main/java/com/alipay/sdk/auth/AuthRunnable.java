/*
 * Sends the auth request text held in the builder through PacketClient and turns the reply into a
 * result URL kept in AuthSession.resultUrl. A failed send, a reply with no usable WapPay URL, or
 * any exception opens the redirect URI with resultCode=202. Otherwise AuthActivity is started with
 * the found URL and the redirect URI as extras. The session callback's onFinish is called after
 * the send and, if the callback is still set, once more in the finally block.
 */
package com.alipay.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.packet.PacketResult;
import com.alipay.sdk.packet.impl.PacketClient;
import com.alipay.sdk.protocol.ActionType;
import com.alipay.sdk.protocol.ProtocolAction;

import java.util.List;

final class AuthRunnable
  implements Runnable
{
  final Activity activity;
  final StringBuilder builder;
  final APAuthInfo info;
  
  AuthRunnable(Activity activity, StringBuilder builder, APAuthInfo info)
  {
    this.activity = activity;
    this.builder = builder;
    this.info = info;
  }
  
  @Override
  public final void run()
  {
    try
    {
      PacketClient client = new PacketClient();
      PacketResult result;
      try
      {
        result = client.send(this.activity, this.builder.toString());
      }
      catch (Throwable ignored)
      {
        // A send that throws is treated like an empty reply, so the 202 redirect below covers both
        // cases.
        result = null;
      }
      if (AuthSession.callback != null)
      {
        AuthSession.callback.onFinish();
        AuthSession.reset();
      }
      if (result == null)
      {
        StringBuilder redirect = new StringBuilder();
        redirect.append(this.info.getRedirectUri()).append("?resultCode=202");
        AuthSession.resultUrl = redirect.toString();
        AuthSession.openUrl(this.activity, AuthSession.resultUrl);
        return;
      }
      // If the response has no "form" object, this throws and the outer catch redirects with resultCode=202.
      List<ProtocolAction> actions = ProtocolAction.parse(result.getJson().optJSONObject("form").optJSONObject("onload"));
      // Take the URL of the first WapPay action
      for (int i = 0; i < actions.size(); i++)
      {
        if (actions.get(i).type == ActionType.WapPay)
        {
          AuthSession.resultUrl = actions.get(i).params[0];
          break;
        }
      }
      // A null or empty URL here is handled like a failed send and sends the caller back to the
      // redirect URI with resultCode=202.
      if (TextUtils.isEmpty(AuthSession.resultUrl))
      {
        StringBuilder redirect = new StringBuilder();
        redirect.append(this.info.getRedirectUri()).append("?resultCode=202");
        AuthSession.resultUrl = redirect.toString();
        AuthSession.openUrl(this.activity, AuthSession.resultUrl);
        return;
      }
      // On success the flow continues in AuthActivity, which receives the page URL and the
      // redirect URI as intent extras.
      Intent intent = new Intent(this.activity, AuthActivity.class);
      intent.putExtra("params", AuthSession.resultUrl);
      intent.putExtra("redirectUri", this.info.getRedirectUri());
      this.activity.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      // Reached when parsing the reply or starting the activity throws, and ends the flow the same
      // way as a failed send.
      AuthSession.resultUrl = this.info.getRedirectUri() + "?resultCode=202";
      AuthSession.openUrl(this.activity, AuthSession.resultUrl);
    }
    finally
    {
      if (AuthSession.callback != null) {
        AuthSession.callback.onFinish();
      }
    }
  }
}
