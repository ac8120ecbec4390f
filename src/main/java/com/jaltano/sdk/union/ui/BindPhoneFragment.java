/*
 * Post-login prompt to bind a phone number by SMS code. Declining stores a per-username flag in
 * SharedPreferences, which isShowBindPhone reads and delBindPhone clears. Closing the page,
 * whether by declining or by a successful bind, also triggers the bulletin check.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * 登录后的绑定手机提示 (action 38). 选择"下次再说"后该账号不再提示
 */
public class BindPhoneFragment extends BaseFragment implements OnClickListener {

	/**
	 * Keys are usernames. A value of true means the user chose to be asked later.
	 */
	private static final String SP_NAME = "BindPhone";
	private EditText etxTelNum;
	private EditText etxCode;
	private Button btnCode;
	private Button btnOK;
	private Button btnLater;

	/** 当前账号是否需要提示绑定手机 */
	public static boolean isShowBindPhone(Activity activity) {
		// When there is no entry, the default false means the prompt is shown.
		return !activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
				.getBoolean(UserManager.getInstance().getUserInfo().getUserName(), false);
	}

	/** 清除当前账号"下次再说"的标记 */
	public static void delBindPhone(Activity activity) {
		// commit writes synchronously, so the next isShowBindPhone call already sees the removal.
		activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
				.remove(UserManager.getInstance().getUserInfo().getUserName()).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_bind_phone"), container, false);
		etxTelNum = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_user_tel"));
		etxCode = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_code"));
		btnCode = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_code"));
		btnOK = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		btnLater = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_later"));
		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnLater.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Skip is handled before phone validation, so the user can leave with an empty phone
		// field.
		if (viewId == btnLater.getId()) {
			activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean(UserManager.getInstance().getUserInfo().getUserName(), true).commit();
			close();
		} else if (!Validator.validatePhoneNum(etxTelNum.getText().toString())) {
			MyCommon.showText(activity, "手机号码有误");
		} else if (viewId == btnCode.getId()) {
			sendSMSCode(etxTelNum.getText().toString(), "bind", btnCode);
		} else if (viewId == btnOK.getId()) {
			// The code is only checked for being non-empty. The server decides whether it is
			// valid.
			if (TextUtils.isEmpty(etxCode.getText().toString())) {
				MyCommon.showText(activity, "验证码不能为空");
			} else {
				bindTel();
			}
		}
	}

	private void close() {
		// The activity finishes before the bulletin request, so BulletinFragment shows the dialog
		// on the login context instead.
		activity.finish();
		BulletinFragment.showBulletin(activity);
	}

	/** 绑定手机 */
	private void bindTel() {
		// The username is read when the bind is submitted, not when the page opens.
		String userName = UserManager.getInstance().getUserInfo().getUserName();
		UserAction.getInstance().bindTel(userName, etxTelNum.getText().toString(), etxCode.getText().toString(), new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				Log.i(BindPhoneFragment.class.getSimpleName() + ", bindTel retCode: " + resultCode + ", data: " + data);
				switch (resultCode) {
				case Constants.User.BIND_TEL_SUCCESS:
					MyCommon.showText(activity, "手机 绑定成功");
					// Only success closes the page. Every other result leaves it open so the user
					// can retry.
					close();
					break;
				case Constants.User.BIND_TEL_FAIL:
					MyCommon.showText(activity, data.optString("msg", "绑定手机失败"));
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
					break;
				case 240:
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					break;
				}
			}
		});
	}
}
