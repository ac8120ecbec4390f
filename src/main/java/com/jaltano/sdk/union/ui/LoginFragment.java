/*
 * Login container for action 33. It hosts one child page at a time in bn_login_frame and swaps
 * pages on integer flags. The account-login page is a single instance that is reused, while every
 * other flag creates a fresh page. Each page shown gets this fragment as its fragmentChange, so
 * the pages can switch to each other.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 登录界面 (action 33), 承载各登录页面并负责切换:
 * 16 账号登录, 17 快速注册, 18 忘记密码, 22 自动登录, 25 手机号注册
 */
@SuppressLint("NewApi")
public class LoginFragment extends BaseFragment implements BaseFragment.FragmentChange {

	/**
	 * Created once and reused for flag 16, so returning to account login keeps the same instance
	 * that AutoLoginFragment reaches through getUserFragment.
	 */
	private final UserLoginFragment userFragment = new UserLoginFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_login"), container, false);
		// Each time the view is created, account login is shown first.
		onFragmentChange(16, null);
		return view;
	}

	@Override
	public void onFragmentChange(int flag, Bundle bundle) {
		// A flag that is not listed is ignored and leaves the current page in place.
		switch (flag) {
		case 16:
			showPage(userFragment);
			break;
		case 17:
			showPage(new SignUpFragment());
			break;
		case 18:
			showPage(new ForgetPwdFragment());
			break;
		case 22:
			showPage(new AutoLoginFragment());
			break;
		case 25:
			showPage(new TelSignUpFragment());
			break;
		}
	}

	private void showPage(BaseFragment page) {
		// The link back to this fragment is set before the page is committed, so it is already
		// there when the page's views are created.
		page.fragmentChange = this;
		// 页面切换可能发生在网络回调里, 此时界面可能已保存状态
		getChildFragmentManager().beginTransaction()
				.replace(UIManager.getID(activity, "bn_login_frame"), page).commitAllowingStateLoss();
	}

	public UserLoginFragment getUserFragment() {
		return userFragment;
	}

	/** 显示手机号登录页并填入手机号 */
	public void setTelView(String name) {
		TelLoginFragment telFragment = new TelLoginFragment();
		showPage(telFragment);
		// Runs the pending replace right away so the phone page exists before its text is set.
		// Otherwise the commit would still be queued.
		getChildFragmentManager().executePendingTransactions();
		telFragment.setTleText(name);
	}
}
