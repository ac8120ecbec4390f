/*
 * Password-reset page. It requests an SMS code for the phone, then submits the phone, the code and
 * a generatePassword-processed new password. On success it returns to the account-login page
 * through fragmentChange.
 */
package com.jaltano.sdk.union.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * 忘记密码: 手机号 + 短信验证码 + 新密码, 重置成功后回到账号登录页
 */
public class ForgetPwdFragment extends BaseFragment implements OnClickListener {

	private EditText etxTelNum;
	private EditText etxCode;
	private EditText etxPassword;
	private Button btnCode;
	private Button btnOK;
	private Button btnLogin;
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_forget_pwd"), container, false);
		etxTelNum = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_user_tel"));
		etxCode = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_code"));
		etxPassword = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_user_pass"));
		btnCode = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_code"));
		btnOK = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		btnLogin = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_user_login"));
		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Going back to login does not require a valid phone number.
		if (viewId == btnLogin.getId()) {
			fragmentChange.onFragmentChange(16, null);
		} else if (!Validator.validatePhoneNum(etxTelNum.getText().toString())) {
			MyCommon.showText(activity, "手机号码有误");
		} else if (viewId == btnCode.getId()) {
			// Uses the purpose "resetpwd", while bind-phone uses "bind".
			sendSMSCode(etxTelNum.getText().toString(), "resetpwd", btnCode);
		} else if (viewId == btnOK.getId()) {
			resetPassword();
		}
	}

	/** 通过手机号重置密码 */
	private void resetPassword() {
		// The code and password are trimmed before checking. The phone number is read separately.
		String code = etxCode.getText().toString().trim();
		String password = etxPassword.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			MyCommon.showText(activity, "验证码不能为空");
			return;
		}
		if (!Validator.validatePassword(password)) {
			MyCommon.showText(activity, "密码有误或包含非法字符~");
			return;
		}
		// Indeterminate and not cancelable, so the user cannot submit again until the callback
		// dismisses it.
		dialog = ProgressDialog.show(activity, null, "正在提交，请稍候……", true, false);
		UserAction.getInstance().resetPasswordByTel(etxTelNum.getText().toString(), code,
				UserAction.getInstance().generatePassword(password), new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword retCode: " + resultCode + ", data: " + data);
				// The dialog is dismissed before the switch, so every result code clears it,
				// including codes that are not listed.
				dialog.dismiss();
				switch (resultCode) {
				case Constants.User.RESET_PASSWORD_SUCCESS:
					MyCommon.showText(activity, "密码重置成功，请重新登录");
					// Flag 16 returns to the account-login page so the user can log in with the
					// new password.
					fragmentChange.onFragmentChange(16, null);
					break;
				case Constants.User.RESET_PASSWORD_FAIL:
					MyCommon.showText(activity, data.optString("msg", "密码重置失败"));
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
}
