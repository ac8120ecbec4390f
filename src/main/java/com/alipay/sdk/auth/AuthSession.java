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
   * Sends the request built from info on a new thread; AuthRunnable then opens
   * AuthActivity or the redirect URI.
   */
  public static void startAuth(Activity activity, APAuthInfo info)
  {
    // A URL left from an earlier session would be taken for this answer's page.
    resultUrl = null;
    StringBuilder query = new StringBuilder();
    query.append("app_id=").append(Uri.encode(info.getAppId()));
    query.append("&product_id=").append(Uri.encode(info.getProductId()));
    query.append("&redirect_uri=").append(Uri.encode(info.getRedirectUri()));
    query.append("&pid=").append(Uri.encode(info.getPid()));
    new Thread(new AuthRunnable(activity, query, info)).start();
  }
  
  public static void reset()
  {
    callback = null;
  }
  
  public static void openUrl(Activity activity, String url)
  {
    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
