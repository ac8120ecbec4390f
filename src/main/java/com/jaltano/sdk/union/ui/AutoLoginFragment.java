/*
 * Splash page shown during automatic login. It displays the stored account name and, after 1.5
 * seconds, asks the account-login page held by LoginFragment to log in. The switch button cancels
 * this and returns to account login.
 */
package com.jaltano.sdk.union.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 自动登录页: 显示正在登录的账号, 稍后由账号登录页发起登录; 可切换账号
 */
public class AutoLoginFragment extends BaseFragment {

	/**
	 * Static and set before the page is shown. If it is never set, the label shows "null".
	 */
	private static String userName;
	private final Handler handler = new Handler();
	private final Runnable autoLogin = new Runnable() {
		@Override
		public void run() {
			// Depends on ActivityContainer having created LoginFragment for action 33, whose
			// shared user page performs the login.
			ActivityContainer.getLoginFragment().getUserFragment().onAutoLogin();
		}
	};

	public static void setUserName(String name) {
		userName = name;
	}

	/** 回到账号登录页 */
	public static void switchingAccounts() {
		// Flag 16 makes LoginFragment show its account-login page again.
		ActivityContainer.getLoginFragment().onFragmentChange(16, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_auto_login"), container, false);
		TextView tvName = (TextView) view.findViewById(UIManager.getID(activity, "bn_auto_login_tv_name"));
		Button btnSwitch = (Button) view.findViewById(UIManager.getID(activity, "bn_auto_login_btn_switch"));
		tvName.setText("正在登录：" + userName);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is raised before switching so that the account-login page can tell this
				// was a manual switch.
				isSwitchingAccounts = true;
				switchingAccounts();
			}
		});
		handler.postDelayed(autoLogin, 1500);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the pending runnable means that leaving this page within 1.5 seconds, for
		// example by switching account, cancels the auto-login.
		handler.removeCallbacks(autoLogin);
	}
}
