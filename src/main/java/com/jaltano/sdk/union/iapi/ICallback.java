/*
 * Single-method callback that returns an integer result code together with a JSON payload.
 */
package com.jaltano.sdk.union.iapi;

import org.json.JSONObject;

public interface ICallback {
    void onFinished(int code, JSONObject data);
}
