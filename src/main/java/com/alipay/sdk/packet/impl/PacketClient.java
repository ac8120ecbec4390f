/*
 * Sends one form-encoded POST to the gateway and parses the whole reply as a single JSON object.
 * The URL starts from the built-in default, and a BN_SERVER manifest value can replace its server
 * part. The connection is released in finally. Any network, HTTP-status or JSON failure leaves
 * send as an exception.
 */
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
  
  public PacketResult send(Context context, String body)
    throws Exception
  {
    URL url = new URL(GATEWAY);
    // BN_SERVER (manifest meta-data) replaces scheme, host and port; the path stays.
    Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    String server = metaData == null ? null : metaData.getString("BN_SERVER");
    if (!TextUtils.isEmpty(server)) {
      url = new URL(new URL(server), url.getFile());
    }
    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    try
    {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = connection.getOutputStream();
      out.write(body.getBytes("UTF-8"));
      out.close();
      // The \\A delimiter makes next() return the whole stream as one token; an empty body throws
      // NoSuchElementException.
      Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
      return new PacketResult(new JSONObject(scanner.next()));
    }
    finally
    {
      connection.disconnect();
    }
  }
}
