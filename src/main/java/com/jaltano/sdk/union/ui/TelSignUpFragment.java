/*
 * Runs phone-number sign-up by SMS code and links to the user protocol, to password recovery or
 * account sign-up, and to account login. Requesting a code works as on the login screen, with the
 * same 45-second countdown but the "smsreg" type. checkSMSCode requires the protocol box to be
 * ticked and a non-empty code; it then validates the code, and on success TelNumReg registers the
 * number. A successful registration stores the user name and password returned by the server,
 * finishes the activity and reports login success. No progress dialog is shown at any step.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.AppLogSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * SDK手机号注册登录界面
 */
public class TelSignUpFragment extends BaseFragment implements OnClickListener {

	private View view;
	private EditText etxTelNum; /* 手机号 */
	private EditText etxCode; /* 验证码 */
	private Button btnClose;
	private Button btnCode;
	private Button btnOK;
	private CheckBox cb_protocol;
	private TextView btn_tv_protocol;
	private TextView bn_btn_signup;
	private TextView btn_login;

	/**
	 * Static, so every instance shares it. countDown sets it and resetGetSMSCode cancels it;
	 * sendSMSCode always starts it before a callback can cancel it.
	 */
	private static CountDownTimer countDownTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_tel_sign_up"), container, false);
		initView();
		return view;
	}

	/** 初始化控件 */
	private void initView() {
		etxTelNum = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_user_tel"));
		etxCode = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_code"));
		btnClose = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_close"));
		btnCode = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_code"));
		cb_protocol = (CheckBox) view.findViewById(UIManager.getID(activity, "bn_checkbox_protocol"));
		btn_tv_protocol = (TextView) view.findViewById(UIManager.getID(activity, "bn_tv_protocol"));
		btnOK = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		bn_btn_signup = (TextView) view.findViewById(UIManager.getID(activity, "bn_btn_signup"));
		btn_login = (TextView) view.findViewById(UIManager.getID(activity, "bn_btn_user_login"));

		// 不显示注册入口时，按钮文字改为忘记密码
		if(!SDKManager.getIsShowSignUp()) {
			bn_btn_signup.setText("忘记密码");
		}

		btnClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btn_tv_protocol.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		bn_btn_signup.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// 设置登录键回车事件
		etxCode.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done action follows the same path as the OK button: phone validation, then
				// checkSMSCode.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (Validator.validatePhoneNum(etxTelNum.getText().toString())) {
						checkSMSCode();
					} else {
						MyCommon.showText(activity, "手机号码有误");
					}
				}
				// Every editor action is reported as handled, including actions other than Done.
				return true;
			}
		});

		// 监听文本框改变
		etxTelNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The close button is shown only while a number is typed; INVISIBLE keeps its
				// layout space.
				if (etxTelNum.getText().length() > 0) {
					btnClose.setVisibility(View.VISIBLE);

				} else {
					btnClose.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == btnCode.getId()) {
			if (Validator.validatePhoneNum(etxTelNum.getText().toString())) {
				sendSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}

		if (viewId == btn_tv_protocol.getId()) {
			// Opens action 41 through ActivityContainer, with no bundle and no callback.
			ActivityContainer.invokeAction(activity, 41, null, null);
		}

		if (viewId == btnClose.getId()) {
			etxTelNum.setText("");
		}

		if (viewId == btnOK.getId()) {
			if (Validator.validatePhoneNum(etxTelNum.getText().toString())) {
				checkSMSCode();
			} else {
				MyCommon.showText(activity, "手机号码有误");
			}
		}

		if (viewId == bn_btn_signup.getId()) {
			if(SDKManager.getIsShowSignUp()) {
				// Fragment 17 is chosen when the sign-up entry is shown; otherwise fragment 18 is
				// chosen, matching the label set in initView.
				fragmentChange.onFragmentChange(17, null);
			}else {
				fragmentChange.onFragmentChange(18, null);
			}
		}

		if (viewId == btn_login.getId()) {
			// Switches to fragment 16 through the fragmentChange listener.
			fragmentChange.onFragmentChange(16, null);
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendSMSCode() {

		final String telNumber = etxTelNum.getText().toString();
		Log.i(TelSignUpFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		// The button is disabled before the request goes out. The failure branches re-enable it
		// through resetGetSMSCode.
		countDown();
		// "smsreg" marks this as a registration code; the login screen sends "smslogin".
		UserAction.getInstance().requestSMSCode(telNumber, "smsreg", new ICallback() {

			@Override
			public void onFinished(int resultCode, JSONObject data) {
				Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + resultCode + ", data: "
						+ data);
				// A result code not listed here shows nothing and leaves the countdown running.
				switch (resultCode) {
				case Constants.User.SEND_SMS_CODE_SUCCESS: // 允许发送验证码
					MyCommon.showText(activity, "验证码发送成功");
					break;
				case Constants.User.SEND_SMS_CODE_FAIL: // 验证码发送达到最大
					resetGetSMSCode();
					MyCommon.showText(activity, data.optString("msg", "木有拿到验证码~"));
					break;
				case 240: // 服务器错误
					resetGetSMSCode();
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL: // 网络错误
					resetGetSMSCode();
					MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
					break;
				}
			}
		});
	}

	/**
	 * 验证码校验
	 */
	private void checkSMSCode() {

		final String telNumber = etxTelNum.getText().toString();
		final String smsCode = etxCode.getText().toString();

		// The protocol check runs before the empty-code check, so an unticked box is reported
		// first even when the code is also empty.
		if (!cb_protocol.isChecked()) {
			MyCommon.showText(activity, "请先勾选用户协议");
			return;
		}

		if (TextUtils.isEmpty(smsCode)) {
			MyCommon.showText(activity, "验证码不能为空");
			return;
		}

		Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber);
		// The code is validated before TelNumReg sends the registration, so TelNumReg runs only
		// after VALIDATE_SMS_CODE_SUCCESS.
		UserAction.getInstance().validateSMSCode(telNumber, smsCode, new ICallback() {

			@Override
			public void onFinished(int resultCode, JSONObject data) {
				Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + resultCode + ", data: "
						+ data);
				switch (resultCode) {
				case Constants.User.VALIDATE_SMS_CODE_SUCCESS:
					TelNumReg();
					break;
				case Constants.User.VALIDATE_SMS_CODE_FAIL:
					MyCommon.showText(activity, data.optString("msg", "验证码不对啊~"));
					break;
				case 240:
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
					break;
				}
			}
		});
	}

	/**
	 * 手机号注册接口
	 */
	private void TelNumReg() {
		final String telNum = etxTelNum.getText().toString().trim();
		String code = etxCode.getText().toString().trim();

		UserAction.getInstance().telNumReg(telNum, code, new ICallback() {

			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(TelSignUpFragment.class.getSimpleName() + ", resetPassword retCode: " + retCode);
				switch (retCode) {
				case Constants.User.TEL_SIGN_UP_SUCCESS:
					// The server returns the account name and a password. The stored UserInfo
					// keeps generatePassword's transform of the password, while the raw value goes
					// to storeUserInfo as its third argument.
					String mobileAcoount = data.optString("user_name");
					String password = data.optString("password");
					String code = data.optString("code");
					UserInfo user = new UserInfo();
					user.setUserName(mobileAcoount);
					user.setPassword(UserAction.getInstance().generatePassword(password));
					user.setStatus(Constants.User.STATUS_LOGINED);
					UserManager.getInstance().storeUserInfo(activity, user, password);
					activity.finish();
					// Only when the TouTiao flag is set is the sign-up outcome reported to
					// AppLogSDK: true here and false in the failure branch.
					if (SDKManager.getIsTouTiaoSdk()) {
						AppLogSDK.getInstance().signUp("mobile", true);
					}
					MyCommon.showText(activity, "手机号注册登录成功");

					// Shows the success window, then reports LOGIN_SUCCESS with a response built
					// from null, the returned account and the code.
					ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
					ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS,
							UserInfo.makeLoginResponse(null, mobileAcoount, code));
					break;
				// Stores the returned account as the success branch does, then tells the user that
				// logins between 0:00 and 8:00 need real-name verification and calls action 49
				// with type "tel_sign_up". Here "code" is read at the top level of the response.
				case 38:
					String realNameAccount = data.optString("user_name");
					String realNamePassword = data.optString("password");
					String stateCode = data.optString("code");
					
					UserInfo realNameUser = new UserInfo();
					realNameUser.setUserName(realNameAccount);
					realNameUser.setPassword(UserAction.getInstance().generatePassword(realNamePassword));
					realNameUser.setStatus(Constants.User.STATUS_LOGINED);
					UserManager.getInstance().storeUserInfo(activity, realNameUser, realNamePassword);
					activity.finish();
					MyCommon.showText(activity, "0点到8点需要实名认证后才能进行登录");
					Bundle bundle = new Bundle();
					bundle.putString("type", "tel_sign_up");
					bundle.putString("code", stateCode);
					ActivityContainer.invokeAction(activity, 49, bundle, null);
					break;
				case Constants.User.TEL_SIGN_UP_FAIL:
					if (SDKManager.getIsTouTiaoSdk()) {
						AppLogSDK.getInstance().signUp("mobile", false);
					}
					MyCommon.showText(activity, data.optString("msg", "手机号注册失败啦~"));
					break;
				}
			}
		});
	}

	/**
	 * 重置获取验证码
	 */
	private void resetGetSMSCode() {
		// Cancelling the timer stops its pending ticks; the button is then re-enabled right away
		// with the resend label.
		countDownTimer.cancel();
		btnCode.setClickable(true);
        btnCode.setText("重新发送");
    }

	/**
	 * 验证码倒计时
	 */
	private void countDown(){
		btnCode.setClickable(false);
        // 45000 ms in 1000 ms ticks. The label counts whole seconds, for example 30500 ms left
        // gives 30500/1000 = 30, shown as "30秒后重发". onFinish restores the button.
        countDownTimer = new CountDownTimer(45000, 1000) {

            public void onTick(long millisUntilFinished) {
                btnCode.setText(millisUntilFinished/1000+"秒后重发");
            }

            public void onFinish() {
            	btnCode.setClickable(true);
                btnCode.setText("重新发送");
            }
        }.start();
    }

}
