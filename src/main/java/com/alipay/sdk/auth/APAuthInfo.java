/*
 * Immutable holder for the four values of one auth request; AuthSession.startAuth reads each
 * getter once and URL-encodes the results into the app_id, product_id, redirect_uri and pid query
 * parameters.
 */
package com.alipay.sdk.auth;

/**
 * The app data of one auth request.
 */
public class APAuthInfo
{
  private final String appId;
  private final String productId;
  private final String redirectUri;
  private final String pid;
  
  public APAuthInfo(String appId, String productId, String redirectUri, String pid)
  {
    this.appId = appId;
    this.productId = productId;
    this.redirectUri = redirectUri;
    this.pid = pid;
  }
  
  public String getAppId()
  {
    return this.appId;
  }
  
  public String getProductId()
  {
    return this.productId;
  }
  
  public String getRedirectUri()
  {
    return this.redirectUri;
  }
  
  public String getPid()
  {
    return this.pid;
  }
}
