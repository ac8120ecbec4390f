/*
 * Base class for the SDK login-flow pages. It captures the host activity and the pending login
 * callback on attach. It also provides the SMS-code flow: a 45-second button lockout is started
 * before the request, and the button is unlocked and a toast shown when sending fails.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;

import org.json.JSONObject;

/**
 * 登录相关页面的基类
 */
public class BaseFragment extends Fragment {

	/** 页面切换, 由 LoginFragment 实现 */
	public interface FragmentChange {
		void onFragmentChange(int flag, Bundle bundle);
	}

	protected Activity activity;
	/**
	 * Assigned by LoginFragment.showPage. Pages started directly by ActivityContainer, such as
	 * bind-phone or real-name, never get it.
	 */
	protected FragmentChange fragmentChange;
	/** 登录回调 */
	protected ICallback callback;
	/** 自动登录界面点击了切换账号, 打开新的登录界面时清除 */
	public static boolean isSwitchingAccounts = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Copied once at attach time. A later login invokeAction replaces the static callback but
		// not this field.
		callback = ActivityContainer.getLoginCallback();
	}

	private CountDownTimer codeTimer;

	/** 验证码倒计时: 45 秒内按钮不可点 */
	protected void startCodeCountDown(final Button btnCode) {
		btnCode.setClickable(false);
		// Runs for 45,000 ms with one-second ticks, and the shown seconds are truncated. For
		// example, 29,600 ms left shows 29.
		codeTimer = new CountDownTimer(45000, 1000) {
			public void onTick(long millisUntilFinished) {
				btnCode.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			public void onFinish() {
				btnCode.setClickable(true);
				btnCode.setText("重新发送");
			}
		}.start();
	}

	/** 验证码发送失败: 停止倒计时, 可重新获取 */
	protected void resetCodeButton(Button btnCode) {
		// codeTimer is set by startCodeCountDown. sendSMSCode starts it before any result can
		// arrive here.
		codeTimer.cancel();
		btnCode.setClickable(true);
		btnCode.setText("重新发送");
	}

	/** 获取验证码: 倒计时, 发送失败时提示并可重新获取 */
	protected void sendSMSCode(String tel, String purpose, final Button btnCode) {
		// The lockout starts before the request, so taps made while waiting cannot send duplicate
		// requests.
		startCodeCountDown(btnCode);
		UserAction.getInstance().requestSMSCode(tel, purpose, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				Log.i(BaseFragment.this.getClass().getSimpleName() + ", sendSMSCode retCode: " + resultCode + ", data: " + data);
				// On success the countdown keeps running. A result code that is not listed leaves
				// the button locked until the timer ends and shows no message.
				switch (resultCode) {
				case Constants.User.SEND_SMS_CODE_SUCCESS:
					MyCommon.showText(activity, "验证码发送成功");
					break;
				case Constants.User.SEND_SMS_CODE_FAIL:
					resetCodeButton(btnCode);
					MyCommon.showText(activity, data.optString("msg", "木有拿到验证码~"));
					break;
				case 240:
					resetCodeButton(btnCode);
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					resetCodeButton(btnCode);
					MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
					break;
				}
			}
		});
	}
}
