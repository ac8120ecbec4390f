package com.alipay.sdk.packet.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.packet.PacketResult;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * POSTs a request to the gateway and waits for its answer (call it off the main thread).
 */
public class PacketClient
{
  private static final String GATEWAY = "https://api.example/gateway";
  
  public PacketResult send(Context paramContext, String paramString)
    throws Exception
  {
    URL localURL = new URL(GATEWAY);
    // BN_SERVER (manifest meta-data) replaces scheme, host and port; the path stays.
    Bundle localBundle = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
    String str = localBundle == null ? null : localBundle.getString("BN_SERVER");
    if (!TextUtils.isEmpty(str)) {
      localURL = new URL(new URL(str), localURL.getFile());
    }
    HttpURLConnection localConnection = (HttpURLConnection)localURL.openConnection();
    try
    {
      localConnection.setRequestMethod("POST");
      localConnection.setDoOutput(true);
      localConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream localOutputStream = localConnection.getOutputStream();
      localOutputStream.write(paramString.getBytes("UTF-8"));
      localOutputStream.close();
      Scanner localScanner = new Scanner(localConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
      return new PacketResult(new JSONObject(localScanner.next()));
    }
    finally
    {
      localConnection.disconnect();
    }
  }
}
