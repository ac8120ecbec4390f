/*
 * Real-name verification page. It validates the name and ID card locally, then submits them with
 * the current user's name and password and the bundle code. For login-type flows it finishes the
 * pending login itself, reporting success with an authorize code or a cancel on close. Other types
 * just close.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.floatbutton.RnCertificationFragment;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;

/**
 * 实名认证 (action 49). bundle: type (login / tel_login / tel_sign_up / pay / quit), code.
 * 登录类 type 由本页结束等待中的登录: 认证成功回调 0, 关闭回调 2
 */
public class RealNameFragment extends BaseFragment implements OnClickListener {

	private EditText etxName;
	private EditText etxIdCard;
	private Button btnOK;
	private Button btnClose;
	private String type;
	private String code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing type gives null, and null counts as a non-login type.
		type = getArguments().getString("type");
		code = getArguments().getString("code", "");
		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_real_name"), container, false);
		etxName = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_real_name"));
		etxIdCard = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_id_card"));
		btnOK = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		btnClose = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_close"));
		btnOK.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		return view;
	}

	private boolean isLoginType() {
		// Only these three types complete or cancel the pending login.
		return "login".equals(type) || "tel_login".equals(type) || "tel_sign_up".equals(type);
	}

	/** 关闭; 登录类 type 回调取消, 以便重新打开登录 */
	public void close() {
		// The page finishes before the cancel callback, so login can be reopened from the callback
		// without this screen on top.
		activity.finish();
		if (isLoginType()) {
			ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_CANCEL, MyCommon.jsonMsg("取消实名认证"));
		}
	}

	@Override
	public void onClick(View v) {
		// Close works without any input.
		if (v.getId() == btnClose.getId()) {
			close();
			return;
		}
		String name = etxName.getText().toString().trim();
		String idCard = etxIdCard.getText().toString().trim();
		// Checks run in order: the name is not empty, the ID card is not empty, then the ID-card
		// format. Only the first failure is shown.
		if (TextUtils.isEmpty(name)) {
			MyCommon.showText(activity, "姓名不能为 空");
		} else if (TextUtils.isEmpty(idCard)) {
			MyCommon.showText(activity, "身份证不能为 空");
		} else if (!RnCertificationFragment.isIDCard(idCard)) {
			MyCommon.showText(activity, "身份证格式不正确");
		} else {
			realName(name, idCard);
		}
	}

	private void realName(String name, String idCard) {
		// The user is captured when the form is submitted. Its uid and name are also used in the
		// login result.
		final UserInfo userInfo = UserManager.getInstance().getUserInfo();
		UserAction.getInstance().realName(userInfo.getUserName(), name, idCard, userInfo.getPassword(), code, new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(RealNameFragment.class.getSimpleName() + ", realName retCode: " + retCode + ", data: " + data);
				if (retCode == Constants.User.REAL_NAME_SUCCESS) {
					MyCommon.showText(activity, "认证成功");
					activity.finish();
					if (isLoginType()) {
						ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS,
								UserInfo.makeLoginResponse(userInfo.getUid(), userInfo.getUserName(), data.optString("authorize_code", code)));
					}
				} else {
					// On failure the page stays open for another try, and the server message is
					// appended if there is one.
					MyCommon.showText(activity, "认证失败 " + data.optString("msg", ""));
				}
			}
		});
	}
}
