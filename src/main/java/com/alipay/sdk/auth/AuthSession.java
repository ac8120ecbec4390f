package com.alipay.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts an auth request and holds its state.
 */
public class AuthSession
{
  /** Told once the request has been answered, e.g. to close a loading dialog. */
  public interface Callback
  {
    void onFinish();
  }
  
  public static Callback callback;
  /** The page URL from the answer, or the redirect URI with its resultCode. */
  public static String resultUrl;
  
  /**
   * Sends the request built from paramAPAuthInfo on a new thread; AuthRunnable then opens
   * AuthActivity or the redirect URI.
   */
  public static void startAuth(Activity paramActivity, APAuthInfo paramAPAuthInfo)
  {
    // A URL left from an earlier session would be taken for this answer's page.
    resultUrl = null;
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("app_id=").append(Uri.encode(paramAPAuthInfo.getAppId()));
    localStringBuilder.append("&product_id=").append(Uri.encode(paramAPAuthInfo.getProductId()));
    localStringBuilder.append("&redirect_uri=").append(Uri.encode(paramAPAuthInfo.getRedirectUri()));
    localStringBuilder.append("&pid=").append(Uri.encode(paramAPAuthInfo.getPid()));
    new Thread(new AuthRunnable(paramActivity, localStringBuilder, paramAPAuthInfo)).start();
  }
  
  public static void reset()
  {
    callback = null;
  }
  
  public static void openUrl(Activity paramActivity, String paramString)
  {
    paramActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paramString)));
  }
}
