/*
 * Runs a phone-number login by SMS code: the user requests a code, types it in, and the code is
 * validated and then used to log in. sendSMSCode starts a 45-second countdown on the code button
 * before sending the request, and the request's failure branches cancel it through
 * resetGetSMSCode. checkSMSCode opens a blocking progress dialog that stays up through
 * validateSMSCode and TelNumLogin, and closeDialog closes it. A successful login stores the
 * account in UserManager, finishes the host activity and reports success to the login callback
 * held by ActivityContainer.
 */
package com.jaltano.sdk.union.ui;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

public class TelLoginFragment extends BaseFragment implements OnClickListener{
	
	private View view;
	private EditText etxTelNum; /* 手机号 */
	private EditText etxCode; /* 验证码 */
	private Button btnClose;
	private Button btnCode;
	private Button btnOK;
	/**
	 * Created by checkSMSCode and closed by closeDialog; it stays null until the first check.
	 */
	private ProgressDialog dialog;
	/**
	 * Static, so one timer slot is shared by every instance of this class. countDown sets it and
	 * resetGetSMSCode cancels it, which works because sendSMSCode always calls countDown before
	 * any of its callbacks can reach resetGetSMSCode.
	 */
	private static CountDownTimer countDownTimer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in a field because initView looks up its children from it, so initView
		// must run after the inflation.
		view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_tel_login"), container, false);
		initView();
		return view;
	}

	/** 初始化控件 */
	private void initView() {
		// Widget IDs are looked up by resource name through UIManager, as the layout was on
		// inflation.
		etxTelNum = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_user_tel"));
		etxCode = (EditText) view.findViewById(UIManager.getID(activity, "bn_etx_code"));
		btnClose = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_close"));
		btnCode = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_code"));
		btnOK = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		
		btnClose.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		
		// 设置登录键回车事件
		etxCode.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME Done action starts the check, and it first validates the phone
				// number as the OK button does.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(Validator.validatePhoneNum(etxTelNum.getText().toString())){
						checkSMSCode();
					}else{
						MyCommon.showText(activity, "手机号码有误");
					}
				}
				// Returns true for every action, so the event counts as handled even when it is
				// not Done.
				return true;
			}
		});
		
		// 监听文本框改变
		etxTelNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The close button clears the number, so it is shown only while there is text.
				// INVISIBLE keeps its space in the layout.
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
		// The code button and OK both validate the phone number before any network call; an
		// invalid number only shows a toast.
		if(viewId == btnCode.getId()){
			if(Validator.validatePhoneNum(etxTelNum.getText().toString())){
				sendSMSCode();
			}else{
				MyCommon.showText(activity, "手机号码有误");
			}
		}
		
		if(viewId == btnOK.getId()){
			if(Validator.validatePhoneNum(etxTelNum.getText().toString())){
				checkSMSCode();
			}else{
				MyCommon.showText(activity, "手机号码有误");
			}
		}
		
		if (viewId == btnClose.getId()) {
			etxTelNum.setText("");
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void sendSMSCode(){
		
		final String telNumber = etxTelNum.getText().toString();
		Log.i(TelLoginFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		// The countdown starts before the request so the button is already disabled during the
		// round trip. Each failure branch below re-enables it.
		countDown();
		// "smslogin" is the type passed to requestSMSCode; the sign-up screen passes "smsreg" for
		// the same call.
		UserAction.getInstance().requestSMSCode(telNumber, "smslogin", new ICallback() {
			
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + resultCode + ", data: " + data);
				
				// Result codes not listed here leave the countdown running and show nothing.
				switch (resultCode) {
				case Constants.User.SEND_SMS_CODE_SUCCESS : //允许发送验证码
					MyCommon.showText(activity, "验证码发送成功");
					break;
				case Constants.User.SEND_SMS_CODE_FAIL : //验证码发送达到最大
					resetGetSMSCode();
					// optString returns the given text when the response has no "msg" field.
					MyCommon.showText(activity, data.optString("msg", "木有拿到验证码~"));
					break;
				case 240 : //服务器错误
					resetGetSMSCode();
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL : //网络错误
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
	private void checkSMSCode(){
		
		final String telNumber = etxTelNum.getText().toString();
		final String smsCode = etxCode.getText().toString();
		// An empty code stops here, before the dialog or any request. The caller has already
		// validated the phone number.
		if(TextUtils.isEmpty(smsCode)){
			MyCommon.showText(activity, "验证码不能为空");
			return;
		}
		
		Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber);
		// An indeterminate dialog that the user cannot cancel. It stays open on success so that it
		// also covers TelNumLogin.
		dialog = ProgressDialog.show(activity, null, "正在登录中，请稍候……", true, false);
		UserAction.getInstance().validateSMSCode(telNumber, smsCode, new ICallback() {
			
			@Override
			public void onFinished(int resultCode, JSONObject data) {
				Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + resultCode + ", data: " + data);
				switch (resultCode) {
				case Constants.User.VALIDATE_SMS_CODE_SUCCESS:
					// The dialog is left open here; TelNumLogin closes it when its own response
					// arrives.
					TelNumLogin();
					break;
				case Constants.User.VALIDATE_SMS_CODE_FAIL:
					MyCommon.showText(activity, data.optString("msg", "验证码不对啊~"));
					closeDialog();
					break;
				case 240:
					MyCommon.showText(activity, data.optString("msg", "出错啦~"));
					closeDialog();
					break;
				case Constants.User.NET_WORK_REQUEST_FAIL:
					MyCommon.showText(activity, data.optString("msg", "网络出错啦~"));
					closeDialog();
					break;
				}
			}
		});
	}
	
	/**
	 * 手机号登录接口
	 */
	private void TelNumLogin(){
		// Both values are trimmed before they are sent for login.
		final String telNum = etxTelNum.getText().toString().trim();
		String code = etxCode.getText().toString().trim();		
		
		UserAction.getInstance().telNumLogin(telNum, code, new ICallback() {
			
			@Override
			public void onFinished(int retCode, JSONObject data) {
				Log.i(TelLoginFragment.class.getSimpleName() + ", resetPassword retCode: " + retCode);
				// The dialog is closed first, whatever retCode is.
				closeDialog();
				switch (retCode) {
				case Constants.User.TEL_LOGIN_SUCCESS:
					// The response's "code" is passed on to the login callback through
					// makeLoginResponse.
					String code = data.optString("code");
					// Updates the name on the current UserInfo and also stores a new record with
					// an empty password and the tel-login status.
					UserManager.getInstance().getUserInfo().setUserName(telNum);
					UserInfo user = new UserInfo();
					user.setUserName(telNum);
					user.setPassword("");
					user.setStatus(Constants.User.STATUS_TEL_LOGIN);
					UserManager.getInstance().storeUserInfo(activity, user, null);
					// The activity is finished before the toast and callbacks, and the toast still
					// uses it as its context.
					activity.finish();
					MyCommon.showText(activity, "登录成功");
					
					// Shows the success window on the user fragment, then reports LOGIN_SUCCESS
					// with a response built from null, the number and the code.
					ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
					ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, UserInfo.makeLoginResponse(null, telNum, code));
					break;
				// According to its log text, this branch covers tel login between 00:00 and 08:00
				// when real-name verification is needed. It stores the user as the success branch
				// does, then calls action 49 instead of the login callback.
				case 38:
					Log.d("TelLogin Time 00:00 - 08:00 , Need RealName");
					// The state code is read from the nested "content" object here, while the
					// success branch reads "code" at the top level.
					JSONObject innerData = data.optJSONObject("content");
					String stateCode = innerData.optString("code");
					UserManager.getInstance().getUserInfo().setUserName(telNum);
					UserInfo userInfo = new UserInfo();
					userInfo.setUserName(telNum);
					userInfo.setPassword("");
					userInfo.setStatus(Constants.User.STATUS_TEL_LOGIN);
					UserManager.getInstance().storeUserInfo(activity, userInfo, null);
					activity.finish();
					MyCommon.showText(activity, data.optString("msg", "登录失败"));
					Bundle bundle = new Bundle();
					bundle.putString("type", "tel_login");
					bundle.putString("code", stateCode);
					ActivityContainer.invokeAction(activity, 49, bundle, null);
					break;
				// Only a toast is shown, because the dialog was already closed above.
				case Constants.User.TEL_LOGIN_FAIL:
					MyCommon.showText(activity, data.optString("msg", "登录失败"));
					break;
				}
			}
		});
	}
	
	/**
	 * 重置获取验证码
	 */
	private void resetGetSMSCode(){
		// Cancelling stops any further onTick or onFinish, so the button is re-enabled and
		// relabelled at once instead of after 45 seconds.
		countDownTimer.cancel();
		btnCode.setClickable(true);
        btnCode.setText("重新发送");
	}
	
	/**
	 * 验证码倒计时
	 */
	private void countDown(){
		btnCode.setClickable(false);
        // Runs for 45000 ms and ticks every 1000 ms. The label shows whole seconds through integer
        // division; for example, 44999 ms left gives 44999/1000 = 44, shown as "44秒后重发".
        countDownTimer = new CountDownTimer(45000, 1000) {
        	
            public void onTick(long millisUntilFinished) {
                btnCode.setText((millisUntilFinished/1000)+"秒后重发");
            }
            
            public void onFinish() {
            	// When the countdown runs out, the button becomes clickable again with the resend
            	// label.
            	btnCode.setClickable(true);
                btnCode.setText("重新发送");
            }
        }.start();
    }
	
	/**
	 * 关闭等待窗体
	 */
	private void closeDialog(){
		// The guard lets closeDialog be called safely when no dialog was ever shown or it is
		// already gone.
		if(null != dialog && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * 设置手机号码
	 * 
	 * @param num
	 */
	public void setTleText(String num) {
		// Prefills the number from outside the fragment and triggers the text watcher, so the
		// close button's visibility follows. etxTelNum is set only in onCreateView.
		etxTelNum.setText(num);
	}
	
}
