/*
 * Fetches the bulletin for this app key and, if the server returns one with non-empty content,
 * shows it as a simple alert dialog. The title and text travel in the fragment arguments so the
 * dialog can be rebuilt from them.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 公告: 向服务器请求公告, 有公告时弹窗显示
 */
public class BulletinFragment extends DialogFragment {

	private static final String BULLETIN_URL = "https://union.example/index/bulletin";

	public static void showBulletin(final Activity activity) {
		// The app key is the only request parameter.
		HashMap<String, String> map = new HashMap<>();
		map.put("app_key", SDKManager.getInstance().getAppKey());
		AsyncHttpClientInstance.post(BULLETIN_URL, new RequestParams(map), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d("bulletin: " + responseString);
				try {
					JSONObject json = new JSONObject(responseString);
					JSONObject content = json.optJSONObject("content");
					// A bulletin is shown only if all three conditions hold. For example, ret
					// equal to CODE_OK with a content object whose content string is empty still
					// shows nothing.
					if (json.optInt("ret") != Constants.Server.CODE_OK || content == null || TextUtils.isEmpty(content.optString("content"))) {
						return;
					}
					// Kept in the arguments so that onCreateDialog can rebuild the dialog after
					// the fragment is recreated.
					Bundle args = new Bundle();
					args.putString("title", content.optString("title"));
					args.putString("content", content.optString("content"));
					BulletinFragment fragment = new BulletinFragment();
					fragment.setArguments(args);
					// 调用方多为刚关闭的登录界面, 此时显示在游戏界面上
					Activity host = activity.isFinishing() ? UnionSDK.getInstance().getLoginContext() : activity;
					fragment.show(host.getFragmentManager(), "bulletin");
				} catch (Exception e) {
					// Parse errors, and exceptions thrown while showing the dialog, are only
					// logged.
					Log.e("bulletin error: " + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failed request is only logged, and no dialog appears.
				Log.d("bulletin fail: " + statusCode);
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The null listener means the confirm button just dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("content"))
				.setPositiveButton("确定", null)
				.create();
	}
}
