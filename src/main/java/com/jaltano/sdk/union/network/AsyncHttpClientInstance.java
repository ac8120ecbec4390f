/*
 * Sends every SDK HTTP request through one static loopj client. Each URL first passes through
 * toServer, which swaps in an override server when one is configured.
 */
package com.jaltano.sdk.union.network;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.SdkInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 全 SDK 共用一个 AsyncHttpClient. 清单 meta-data BN_SERVER 有值时, 请求改发到它的协议、主机和端口,
 * 路径与参数不变.
 */
public class AsyncHttpClientInstance {

    /**
     * A single instance is shared by every caller of get and post, so all requests use the same
     * client settings.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(toServer(url), params, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(toServer(url), params, handler);
    }

    /** 每次请求都重新读取 BN_SERVER; SDK 初始化之前没有 context, 地址不变 */
    public static String toServer(String url) {
        // Before UnionSDK has an init context there is no way to read the manifest, so the URL is
        // returned unchanged.
        Activity context = UnionSDK.getInstance().getInitContext();
        if (context == null) {
            return url;
        }
        // If the value is empty or missing, the URL is left unchanged.
        String server = SdkInfo.getInstance().getChannelXml(context, "BN_SERVER");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        Uri target = Uri.parse(server);
        // Only the scheme and the encoded authority (host, port and any user info) come from
        // BN_SERVER. The path, query and fragment of the original URL are kept, so a path such as
        // /index/bulletin still hits the same endpoint on the override host.
        return Uri.parse(url).buildUpon().scheme(target.getScheme())
                .encodedAuthority(target.getEncodedAuthority()).build().toString();
    }
}
