package com.alipay.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.packet.PacketResult;
import com.alipay.sdk.packet.impl.PacketClient;
import com.alipay.sdk.protocol.ActionType;
import com.alipay.sdk.protocol.ProtocolAction;

import java.util.List;

/**
 * Sends the auth request, then opens AuthActivity with the first WapPay URL, or redirects with
 * resultCode=202 otherwise.
 */
final class AuthRunnable
  implements Runnable
{
  final Activity activity;
  final StringBuilder builder;
  final APAuthInfo info;
  
  AuthRunnable(Activity paramActivity, StringBuilder paramStringBuilder, APAuthInfo paramAPAuthInfo)
  {
    this.activity = paramActivity;
    this.builder = paramStringBuilder;
    this.info = paramAPAuthInfo;
  }
  
  @Override
  public final void run()
  {
    try
    {
      PacketClient localPacketClient = new PacketClient();
      PacketResult localPacketResult;
      try
      {
        Activity localActivity = this.activity;
        localPacketResult = localPacketClient.send(localActivity, this.builder.toString());
      }
      catch (Throwable localThrowable)
      {
        // A failed send is treated like an empty response and ends in the resultCode=202 redirect.
        localPacketResult = null;
      }
      // The callback is notified and the session reset before the response is examined.
      if (AuthSession.callback != null)
      {
        AuthSession.callback.onFinish();
        AuthSession.reset();
      }
      if (localPacketResult == null)
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(this.info.getRedirectUri()).append("?resultCode=202");
        AuthSession.resultUrl = localStringBuilder.toString();
        AuthSession.openUrl(this.activity, AuthSession.resultUrl);
        return;
      }
      // If the response has no "form" object, this throws and the outer catch redirects with resultCode=202.
      List localList = ProtocolAction.parse(localPacketResult.getJson().optJSONObject("form").optJSONObject("onload"));
      // Take the URL of the first WapPay action
      for (int i = 0; i < localList.size(); i++)
      {
        if (((ProtocolAction)localList.get(i)).type == ActionType.WapPay)
        {
          // The first parameter of a WapPay action is taken as the page URL.
          AuthSession.resultUrl = ((ProtocolAction)localList.get(i)).params[0];
          break;
        }
      }
      if (TextUtils.isEmpty(AuthSession.resultUrl))
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(this.info.getRedirectUri()).append("?resultCode=202");
        AuthSession.resultUrl = localStringBuilder.toString();
        AuthSession.openUrl(this.activity, AuthSession.resultUrl);
        return;
      }
      Intent localIntent = new Intent(this.activity, AuthActivity.class);
      // AuthActivity reads the page URL from "params" and the redirect target from "redirectUri".
      localIntent.putExtra("params", AuthSession.resultUrl);
      localIntent.putExtra("redirectUri", this.info.getRedirectUri());
      this.activity.startActivity(localIntent);
      return;
    }
    catch (Exception localException)
    {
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
