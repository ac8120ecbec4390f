/*
 * Provides a phone-binding form for the logged-in account, with a phone number field and an SMS
 * code field. The code button checks the number, starts a 45-second countdown and requests a
 * "bind" SMS code; failure responses cancel the countdown and re-enable the button. send checks
 * both fields and calls bindTel, which submits them. On success, bindTel pushes the number into
 * AccountActivity's static state and finishes the host activity. mActivity is set in onCreate,
 * before onCreateView uses it for resource lookup.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BindPhoneFragment2 extends Fragment {
	private Activity mActivity;
	private TextView tv_user_name;
	private Button btn_code;
	private EditText etx_phone_number,etx_code;
	private CountDownTimer countDownTimer;
	private View view;
	/**
	 * The view is inflated once and cached, so later calls return the same view without re-running
	 * setup or re-adding the listener.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		if(view == null){
			view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_bind_phone"),null);   
			initView();
			initData();		
			initOnClick();
		}
		return view;
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is captured here because onCreateView needs it for layout and ID
		// lookup, and onCreate runs before onCreateView in the fragment lifecycle.
		mActivity = this.getActivity();
		
	}
	public void initData(){
		 tv_user_name.setText("您的账号："+UserManager.getInstance().getUserInfo().getUserName());
	}
	
	public void initOnClick(){
		btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(etx_phone_number.getText())){
					Toast.makeText(mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the length is checked, so for example a 10-character input is rejected
				// while any 11 characters pass.
				if(etx_phone_number.getText().length() != 11){
					Toast.makeText(mActivity, "手机号必须为11位", Toast.LENGTH_SHORT).show();
					return;
				}
				sendSMSCode();
			}
		});
	}
	public void initView(){
		tv_user_name = (TextView) view.findViewById(UIManager.getID(mActivity,"bn_float_btn_account_bind_phone_user_name"));
		btn_code = (Button) view.findViewById(UIManager.getID(mActivity,"bn_float_btn_account_bind_phone_get_code"));
		etx_phone_number = (EditText) view.findViewById(UIManager.getID(mActivity,"bn_float_btn_account_bind_phone_number"));
		etx_code = (EditText) view.findViewById(UIManager.getID(mActivity,"bn_float_btn_account_bind_phone_code"));
	}
	
	private void countDown(){
		// Disabling the button stops repeat requests until the timer finishes or resetGetSMSCode
		// runs.
		btn_code.setClickable(false);
		
		countDownTimer = new CountDownTimer(45000L, 1000L) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division gives whole seconds, so for example 44999 ms shows "44秒后重发".
				btn_code.setText(millisUntilFinished / 1000L + "秒后重发");
			}
			
			@Override
			public void onFinish() {
				btn_code.setClickable(true);
				btn_code.setText("重新发送");
			}
		};
		countDownTimer.start();
	}
	
	private void resetGetSMSCode() {
		// Needs countDown to have run first so the timer exists; sendSMSCode always starts it
		// before the request.
		countDownTimer.cancel();
		btn_code.setClickable(true);
		btn_code.setText("重新发送");
	}
	
	private void sendSMSCode() {
		final String telNumber = etx_phone_number.getText().toString();
		Log.i(BindPhoneFragment2.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
		
		// The countdown starts before the request so the button stays locked while waiting; the
		// error branches undo it.
		countDown();
		UserAction.getInstance().requestSMSCode(telNumber, "bind", new ICallback() {
			
			@Override
			public void onFinished(int code, JSONObject data) {
				Log.i(BindPhoneFragment2.class.getSimpleName() + ", sendSMSCode retCode: " + code + ", data: " + data);
				
				switch (code) {
				// code sent
				case Constants.User.SEND_SMS_CODE_SUCCESS: {
					Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
				}
				break;
				
				// Code 240 is handled like the other failures, showing the response's "msg" or a
				// fallback text.
				case 240: {
					resetGetSMSCode();
					Toast.makeText(mActivity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
				}
				break;
				
				// network error
				case Constants.User.NET_WORK_REQUEST_FAIL: {
					resetGetSMSCode();
					Toast.makeText(mActivity, data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
				}
				break;
				
				case Constants.User.SEND_SMS_CODE_FAIL: {
					resetGetSMSCode();
					Toast.makeText(mActivity, data.optString("msg", "木有拿到验证码~"), Toast.LENGTH_SHORT).show();
				}
				break;
				
				// Any code not listed leaves the countdown running and shows nothing.
				default:
					break; 
				}
			}
		});
	}
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void bindTel(final String telNumber, String smsCode){
		Log.i("bind tel, telNumber: " + telNumber);
		
		final UserInfo userInfo = UserManager.getInstance().getUserInfo();
		Log.i("userInfo: " + userInfo);
		UserAction.getInstance().bindTel(userInfo.getUserName(), telNumber, smsCode, new ICallback() {
			
			@Override
			public void onFinished(int code, JSONObject data) {
				Log.i("bindTel, retCode: " + code + ", data: " + data);
				switch (code) {
				// bind failed
				case Constants.User.BIND_TEL_FAIL: {
					Toast.makeText(mActivity, data.optString("msg", "绑定手机失败"), Toast.LENGTH_LONG).show();
				}
				break;
				// bind succeeded
				case Constants.User.BIND_TEL_SUCCESS: {
					Toast.makeText(mActivity, "手机 绑定成功", Toast.LENGTH_LONG).show();
			    	// Updates AccountActivity's static bind state and refreshes its list, which
			    	// requires that screen's adapter to exist already.
			    	AccountActivity.setBindPhoneData(telNumber);
					mActivity.finish();
				}
				break;
				// network error
				case Constants.User.NET_WORK_REQUEST_FAIL: {
					Toast.makeText(mActivity, data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
				}
				break;
				case 240: {
					Toast.makeText(mActivity, data.optString("msg", "粗错啦~"), Toast.LENGTH_LONG).show();
				}
				break;

				default:
					break;
				}
			}
		});
	}
	
	
	/**
	 * The checks run in order (phone empty, phone length, code empty), and only the first failing
	 * one shows a toast.
	 */
	public void send(){
		if(TextUtils.isEmpty(etx_phone_number.getText())){
			Toast.makeText(mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(etx_phone_number.getText().length() != 11){
			Toast.makeText(mActivity, "手机号必须为11位", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(etx_code.getText())){
			Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		else bindTel(etx_phone_number.getText().toString(),etx_code.getText().toString());
	}
	
}
