/*
 * Entry point and host activity for the SDK screens. invokeAction either handles an action on the
 * spot (quit dialog, agreement web page) or stores its callback in a static field and starts this
 * activity with the action in the intent. onCreate then mounts the matching fragment, and the
 * fragments read the stored callbacks back through the static getters. The back key is routed by
 * action so that the login and real-name flows always report a result.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.webview.COMMON_URL;
import com.jaltano.sdk.union.ui.webview.WebViewActivity;

/**
 * SDK 界面容器. action: 33 登录, 35 退出, 38 绑定手机, 39 注册成功提示, 41 用户协议, 49 实名认证
 */
public class ActivityContainer extends Activity {

	/**
	 * These callbacks are static so that fragments created inside the activity can reach them.
	 * Each new invokeAction for the same action replaces the stored one.
	 */
	private static ICallback loginCallback;
	private static ICallback signUpPromptCallback;
	/**
	 * Set only in onCreate for action 33. AutoLoginFragment goes through it to reach the login
	 * pages.
	 */
	private static LoginFragment loginFragment;
	private int action;
	private BaseFragment fragment;

	public static void invokeAction(final Activity activity, int action, Bundle params, final ICallback callback) {
		Log.d("ActivityContainer invokeAction: " + action);
		// Only 33, 38, 39 and 49 fall through to start this activity. The other cases return
		// early.
		switch (action) {
		case 33:
			loginCallback = callback;
			// A new login screen starts without the switch-account flag left over from an earlier
			// auto-login page.
			BaseFragment.isSwitchingAccounts = false;
			break;
		case 35:
			new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The callback runs only on confirm. Cancel just closes the dialog
							// without any callback.
							callback.onFinished(Constants.User.QUIT_GAME, MyCommon.jsonMsg("退出游戏"));
						}
					})
					.setNegativeButton("取消", null)
					.show();
			return;
		case 38:
		case 49:
			break;
		case 39:
			signUpPromptCallback = callback;
			break;
		case 41:
			Intent web = new Intent(activity, WebViewActivity.class);
			// The agreement URL is routed through toServer so that it follows the same BN_SERVER
			// override as the API calls.
			web.putExtra("PARAM_URL", AsyncHttpClientInstance.toServer(COMMON_URL.getPayUrl("USER_AGREEMENT_URL")));
			activity.startActivity(web);
			return;
		default:
			Log.w("ActivityContainer unknown action: " + action);
			return;
		}
		Intent intent = new Intent(activity, ActivityContainer.class);
		// The caller's extras are added before "action", so an "action" key in params is
		// overwritten by the real action.
		if (params != null) {
			intent.putExtras(params);
		}
		intent.putExtra("action", action);
		activity.startActivity(intent);
	}

	public static ICallback getLoginCallback() {
		return loginCallback;
	}

	public static ICallback getSignUpPromptCallback() {
		return signUpPromptCallback;
	}

	public static LoginFragment getLoginFragment() {
		return loginFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		// The default 0 matches no case and would leave fragment null. invokeAction only ever
		// starts this activity with 33, 38, 39 or 49.
		action = getIntent().getIntExtra("action", 0);
		switch (action) {
		case 33:
			loginFragment = new LoginFragment();
			fragment = loginFragment;
			break;
		case 38:
			fragment = new BindPhoneFragment();
			break;
		case 39:
			fragment = new SignUpPromptFragment();
			break;
		case 49:
			fragment = new RealNameFragment();
			break;
		}
		// Every fragment receives all the intent extras, including the action, as its arguments.
		fragment.setArguments(getIntent().getExtras());
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public void onBackPressed() {
		if (action == 33) {
			finish();
			// The activity finishes before the callback, so a login screen reopened from the
			// callback is not covered by this one.
			loginCallback.onFinished(Constants.User.LOGIN_CANCEL, MyCommon.jsonMsg("取消登录"));
		} else if (action == 49) {
			((RealNameFragment) fragment).close();
		} else if (action != 39) {
			// 注册成功提示会自行关闭并回调登录结果, 不响应返回键
			finish();
		}
	}
}
