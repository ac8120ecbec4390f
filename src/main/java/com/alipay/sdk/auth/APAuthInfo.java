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
  
  public APAuthInfo(String paramAppId, String paramProductId, String paramRedirectUri, String paramPid)
  {
    this.appId = paramAppId;
    this.productId = paramProductId;
    this.redirectUri = paramRedirectUri;
    this.pid = paramPid;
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
