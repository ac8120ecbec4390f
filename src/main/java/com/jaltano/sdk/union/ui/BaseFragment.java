package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.jaltano.sdk.union.iapi.ICallback;

/**
 * 登录相关页面的基类
 */
public class BaseFragment extends Fragment {

	/** 页面切换, 由 LoginFragment 实现 */
	public interface FragmentChange {
		void onFragmentChange(int flag, Bundle bundle);
	}

	protected Activity activity;
	protected FragmentChange fragmentChange;
	/** 登录回调 */
	protected ICallback callback;
	/** 自动登录界面点击了切换账号, 打开新的登录界面时清除 */
	public static boolean isSwitchingAccounts = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		callback = ActivityContainer.getLoginCallback();
	}
}
