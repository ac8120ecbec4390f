/*
 * Runs the account-and-password login screen. onCreateView inflates the layout and wires the
 * widgets, then initData loads the saved accounts from PersonService and either redirects to
 * another fragment, hands off to the auto-login screen, or waits for input. Credentials come from
 * a saved record (setAutoLoginInfo or a pick in the drop-down list, with a placeholder in the
 * password box) or from typing. validateInput gates login(), which chooses the password value to
 * send and routes the UserAction result to onLoginSuccess, onLoginFail or the code-38 branch.
 * onAutoLogin tries a saved token first and falls back to password login.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.adapter.UserInfoItemAdapter;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.floatwidget.FloatButtonView;
import com.jaltano.sdk.union.ui.floatwidget.LoginSuccessWindow;
import com.jaltano.sdk.union.ui.floatwidget.ScreenUtils;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginFragment extends BaseFragment implements OnClickListener {
	
	//展示用户信息的EditText
	private static EditText etxUserName;
	/**
	 * Static, so the static helpers below can reach it; each initView overwrites it, which ties
	 * those helpers to the most recently created instance.
	 */
	private static EditText etxPassword;
	//关闭按钮
	private Button btn_close;
	//展开按钮
	private static Button btn_Unfold;
	//弹窗Layout
	private RelativeLayout layout_Unfold;
	private static RelativeLayout kuang;
	//ListView
	private ListView listView;
	private static UserInfoItemAdapter adapter;
	private static PersonService personService;
	private static List<Map<String, Object>> user_list;
	// 防止重复点击
	private static boolean isPopupWindow = true;
	/**
	 * Static, so the no-accounts redirect in initData happens at most once while the class stays
	 * loaded.
	 */
	public static boolean isShowSignUp;
	private View view ;
	private Button btn_ok;
	private String userName;
	private ProgressDialog dialog;
	// 自动登录
	private boolean isAutoLogin = true;
	// 是否为修改过的EditText
	private boolean isEditTextModified = false;
	// 是否有登录失败 切换账号
	private static boolean isLoginFail = false;
	// 输入账号
	private boolean isUserNameFocus = false;
	// 输入密码
	private boolean isPasswordFocus = false;
	private boolean isPass = false;
	//是否需要存储
	private boolean isSave = false;
	// 状态码
	private int status = Constants.User.STATUS_UNKNOWN;
	//密码
	private String passwordStored;
	/**
	 * The value actually sent to UserAction.login: either generatePassword applied to the typed
	 * text, or passwordStored when that is empty or null.
	 */
	private String md5Password;
	/**
	 * Saved alongside the record when login succeeds while the box still shows the placeholder,
	 * because the box then holds no real password.
	 */
	private String normalPassStored;
	private String userNameStored;


	/**
	 * Shown in the password box when a saved password exists; login() treats a box equal to it as
	 * "no typed password" and never hashes it.
	 */
	private final static String PASSWORD_PLACE_HOLDER = "@@@@@@";

	/**
	 * Static copy of the host activity for the static methods and callbacks that have no instance
	 * to read it from.
	 */
	private static Activity mActivity;
	
	//自动登录弹窗标志
	private boolean isShowSA = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before initView and initData, which call code that reads mActivity.
		mActivity = activity;
		view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_user_login"), container, false);
		initView();
		// Must follow initView: it appends into the edit texts and restyles btn_Unfold found
		// there.
		initData();
		return view;
	}

	//用户名选择器的控件
	private void initView(){
		etxUserName =  (EditText)view.findViewById(UIManager.getID(activity, "bn_etx_user_name"));
		etxPassword = (EditText)view.findViewById(UIManager.getID(activity, "bn_etx_user_pass"));
		btn_close = (Button)view.findViewById(UIManager.getID(activity, "bn_btn_close"));
		btn_Unfold = (Button)view.findViewById(UIManager.getID(activity, "bn_btn_drop_down"));
		layout_Unfold = (RelativeLayout) view.findViewById(UIManager.getID(activity, "bn_layout_drop_down"));
		btn_ok = (Button) view.findViewById(UIManager.getID(activity, "bn_btn_ok"));
		kuang = (RelativeLayout)view.findViewById(UIManager.getID(activity, "bn_login_layout_username"));
		// Replaced with a fresh ListView each time unfoldUserInfo opens the list.
		listView = new ListView(activity);
		
		btn_close.setOnClickListener(this);
		btn_Unfold.setOnClickListener(this);
		layout_Unfold .setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done key on the password box runs the same validate-then-login
				// path as the OK button; returning false leaves the editor's default handling in
				// place.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					Log.i("actionDone click");
					if(validateInput()) {
						login();
					}
				}
				return false;
			}
		});
		
		etxPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only edits made while the password box has focus count as user changes; the
				// programmatic appends in setAutoLoginInfo run before the box is focused, so
				// prefilled data stays "unmodified".
				if (isPasswordFocus) {
					isEditTextModified = true;
				}
				// btn_close clears the password box, so it is visible only while there is text to
				// clear.
				if (etxPassword.getText().length() > 0) {
					btn_close.setVisibility(View.VISIBLE);
				} else {
					btn_close.setVisibility(View.INVISIBLE);
				}
			}
		});

		etxPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isPasswordFocus = hasFocus;
				Log.i("isPasswordFocus: " + isPasswordFocus);
			}
		});
	}

	/**
	 * 加载数据，显示用户最近一次登陆的数据
	 */
	private void initData() {
		personService = new PersonService(activity);
		// Each row is a map read later through the keys name, pass, status and normalPass.
		user_list = personService.checkUserInfo("user", null, null);
		if (user_list.size() > 0) {
			btn_Unfold.setVisibility(View.VISIBLE);
			btn_Unfold.setFocusable(true);
		} else {
			btn_Unfold.setBackgroundColor(Color.TRANSPARENT);
			btn_Unfold.setClickable(false);
			// With no saved accounts, redirect once to fragment 17 or 25 depending on
			// SDKManager.getIsShowSignUp, and only when readSignUpInfo returns 0.
			if (!isShowSignUp && (SignUpFragment.readSignUpInfo(mActivity) == 0)) {
				isShowSignUp = true;
				if (SDKManager.getIsShowSignUp()) {
					fragmentChange.onFragmentChange(17, null);
				} else {
					fragmentChange.onFragmentChange(25, null);
				}
			}
		}
		// Runs before the checks below because it sets isAutoLogin and fills the user-name box
		// that is passed on to AutoLoginFragment.
		setAutoLoginInfo(UserManager.getInstance().getStoredUserInfo(activity));
		// FloatButtonView.isSA stops here; UserManager.isMove is consumed (reset to false) to skip
		// the auto-login hand-off exactly once; otherwise fragment 22 is opened and isShowSA is
		// set so the hand-off is not repeated.
		if (FloatButtonView.isSA) {
			return ;
		} else if (UserManager.isMove){
			UserManager.isMove = false;
			return ;
		} else if (isAutoLogin && !isShowSA && !isLoginFail && !isSwitchingAccounts) {
			isShowSA = true;
			AutoLoginFragment.setUserName(etxUserName.getText().toString());
			fragmentChange.onFragmentChange(22, null);
		}
	}

	private void storeUserInfo(UserInfo userInfo, String password) {
		UserManager.getInstance().storeUserInfo(activity, userInfo, password);
	}


	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Separate ifs, not else-ifs: each block checks its own view id.
		int vid = v.getId();
		if (vid == btn_ok.getId()) {
			if(validateInput()) {
				// 用户点击登录: 按普通登录处理 (有进度框, 失败有提示)
				isShowSA = false;
				login();
			}
		}
		//清空密码框
		if (vid == btn_close.getId()) {
			etxPassword.setText("");
		}
		if (vid == layout_Unfold.getId() || vid == btn_Unfold.getId()) {
			// The arrow is rotated 180 degrees while the list is open; closePopupWindow restores
			// the plain drawable.
			if (isPopupWindow) {
				isPopupWindow = false;
				unfoldUserInfo();
				int icon_turn =
						UIManager.getDrawable(activity, "bn_icon_drop_down");
				btn_Unfold.setBackground(ScreenUtils.getRotationImage(activity, icon_turn, null, 180));
			}
		}
	}

	private static PopupWindow popupWindow = null;

	@SuppressLint("NewApi")
	private void unfoldUserInfo(){
		// Rows are re-queried on every open so accounts deleted since the last open are gone.
		listView = new ListView(activity);
		user_list = personService.checkUserInfo("user", null, null);
		adapter = new UserInfoItemAdapter(activity, user_list);
		listView.setBackgroundResource(UIManager.getDrawable(activity, "bn_label_listview_row_bg"));
		listView.setAdapter(adapter);
		// Measures the first row with unspecified size (0 is MeasureSpec.UNSPECIFIED) to estimate
		// the row height.
		View view = adapter.getView(0, null, listView);
		view.measure(0, 0);
		int itemHeight;
		// The height is capped only with three or more rows. Example at 2x density, where 130 dp
		// is 260 px: rows of 80 px give 240, so the list wraps; rows of 100 px give 300, so it is
		// fixed at 260 px and scrolls.
		if(user_list.size() >= 3) {
			if(view.getMeasuredHeight()*3 > UIManager.dip2px(activity, 130)) {
				itemHeight = UIManager.dip2px(activity, 130);
			} else {
				itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		} else {
			itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// closePopupWindow nulls the field, so each open normally builds a new window around the
		// new list.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(listView, kuang.getWidth(), itemHeight);
		}
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.update();
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setTouchable(true);
		// Outside-touchable together with the interceptor below lets touches outside the list
		// arrive as ACTION_OUTSIDE.
		popupWindow.setOutsideTouchable(true);
		kuang.getBottom();
		popupWindow.showAsDropDown(kuang);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (popupWindow != null
							&& popupWindow.isShowing()) {
						// Closes through closePopupWindow rather than a bare dismiss, so the arrow
						// and the isPopupWindow guard are reset too; returning true consumes the
						// touch.
						closePopupWindow();
					}
					return true;
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Wipes the previous account's values first; nulling md5Password makes login()
				// fall back to this row's saved pass.
				etxUserName.getText().clear();
				etxPassword.getText().clear();
				userNameStored = "";
				passwordStored = "";
				// 上一个账号的密码不再用
				md5Password = null;
				Bundle bundle = new Bundle();
				bundle.putString("user_name", user_list.get(position).get("name").toString());
				bundle.putString("password", user_list.get(position).get("pass").toString());
				bundle.putInt("status", Integer.valueOf(user_list.get(position).get("status").toString()));
				closePopupWindow();
				userNameStored = user_list.get(position).get("name").toString();
				passwordStored = user_list.get(position).get("pass").toString();
				// Appended after clear, so the box holds exactly the saved name; the placeholder
				// is added only when the row has a saved password.
				etxUserName.append(userNameStored);
				if (!TextUtils.isEmpty(passwordStored)) {
					etxPassword.append(PASSWORD_PLACE_HOLDER);
				}
				normalPassStored = user_list.get(position).get("normalPass").toString();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// 界面关闭时收起下拉框, 下次打开的界面可再展开
		if (popupWindow != null) {
			// Dismissing here keeps the static window from outliving this view and lets the next
			// screen build a new one.
			closePopupWindow();
		}
		super.onDestroyView();
	}

	/**
	 * Static so list rows can close the drop-down; expects popupWindow to be non-null, and the
	 * Handler posts to the calling thread's looper, so it must run on the UI thread.
	 */
	public static void closePopupWindow(){
		btn_Unfold.setBackgroundResource(UIManager.getDrawable(mActivity, "bn_icon_drop_down"));
		popupWindow.dismiss();
		popupWindow = null;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isPopupWindow = true;
			}
		},300);
	}

	/**
	 * Clears both boxes only when delName exactly equals the name currently shown.
	 */
	public static void updateEditText(String delName){
		String itemName = etxUserName.getText().toString();
		if (itemName.equals(delName)){
			etxUserName.getText().clear();
			etxPassword.getText().clear();
		}
	}

	/**
	 * Needs personService and adapter already set by initData and unfoldUserInfo; when the last
	 * account is gone, the arrow is made transparent and unclickable, as in initData.
	 */
	public static void updateListView() {
		user_list = personService.checkUserInfo("user", null, null);
		UserInfoItemAdapter.updateData(user_list);
		if (user_list.size() <= 0) {
			btn_Unfold.setBackgroundColor(Color.TRANSPARENT);
			btn_Unfold.setClickable(false);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 使用自动登录里存储的数据填充账号和密码
	 */
	private void setAutoLoginInfo(Bundle bundle) {
		// A missing status defaults to STATUS_LOGOUT. STATUS_LOGINED shows the placeholder and
		// allows auto-login; STATUS_TEL_LOGIN allows auto-login with an empty password box; any
		// other status clears the box and disables auto-login.
		if (bundle != null ) {
			userNameStored = bundle.getString("user_name");
			passwordStored = bundle.getString("password");
			normalPassStored = bundle.getString("normalPass");
			status = bundle.getInt("status", Constants.User.STATUS_LOGOUT);
			etxUserName.append(userNameStored);
			if (status == Constants.User.STATUS_LOGINED) {
				isAutoLogin = true;
				etxPassword.append(PASSWORD_PLACE_HOLDER);
			} else if (status == Constants.User.STATUS_TEL_LOGIN) {
				isAutoLogin = true;
			} else {
				Log.i("setAutoLoginInfo, status is not login ");
				etxPassword.getText().clear();
				isAutoLogin = false;
			}
		} else {
			isAutoLogin = false;
		}
	}

	private void disableLoginButton (){
		// Blocks repeat taps for 5 seconds; the login callback re-enables the button earlier when
		// a result arrives.
		btn_ok.setClickable(false);
		new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				btn_ok.setClickable(true);
			}
		}.start();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean validateInput(){
		Log.i("validateInput");
		Log.i("isAutoLogin: " + isAutoLogin);
		Log.i("isEditTextModified: " + isEditTextModified);
		Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));
		// Untouched prefilled data skips every check, since the saved record supplies the
		// password.
		if (isAutoLogin && !isEditTextModified) {
			Log.i("isAutoLogin && !isEditTextModified: " + (isAutoLogin && !isEditTextModified));
			isAutoLogin = true;
			return true;
		}
		String name = etxUserName.getText().toString();
		String password = etxPassword.getText().toString();
		// Emptiness is checked on trimmed text; the Validator format checks apply only when the
		// user edited the password. Example: an edited name "abc.s" is validated with isPointS
		// true.
		if(name ==null || name.trim().isEmpty()){
			Toast.makeText(activity, "用户名是空滴~", Toast.LENGTH_SHORT).show();
		}else if(password == null || password.trim().isEmpty()){
			Toast.makeText(activity, "密码还木有填~", Toast.LENGTH_SHORT).show();
		} else if (isEditTextModified) {
			if (!Validator.validateUserName(name, isPointS(name))){
				Toast.makeText(activity, "用户名有误~", Toast.LENGTH_SHORT).show();
			} else if (!Validator.validatePassword(password)){
				Toast.makeText(activity, "密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
			} else{
				return true;
			}
		} else{
			return true;
		}
		return false;
	}

	private boolean isPointS(String name) {
		if (name.length() >= 2) {
			// Compares the last two characters. "ab.s" gives ".s" and true; any name shorter than
			// two characters gives false.
			String end = name.substring(name.length() - 2, name.length());
			if (end.equals(".s")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * 登录操作,使用MD5加密
	 */
	@SuppressLint("NewApi")
	private void login(){
		userName = etxUserName.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			MyCommon.showText(activity, "账号不能为空~");
			return;
		}
		AutoLoginFragment.setUserName(userName);
		// Recompute the hash from the box when there is no saved password or the user typed one; a
		// box holding only the placeholder yields null.
		if (TextUtils.isEmpty(passwordStored) || passwordStored.trim().isEmpty() || isEditTextModified){
			md5Password = UserAction.getInstance().generatePassword(etxPassword.getText().toString().trim());
			// 占位符不是真实密码
			if(etxPassword.getText().toString().trim().equals(PASSWORD_PLACE_HOLDER)) {
				md5Password = null;
			}
		}
		// Example: a saved account picked and left untouched has isEditTextModified false, so the
		// block above is skipped, md5Password is null, and passwordStored is sent.
		if(!TextUtils.isEmpty(passwordStored) && TextUtils.isEmpty(md5Password)) {
			md5Password = passwordStored;
		}
		disableLoginButton();
		// The dialog is skipped only in auto-login mode started from the auto-login screen
		// (isAutoLogin and isShowSA both true).
		if (!isAutoLogin || !isShowSA) {
			dialog = ProgressDialog.show(activity, null, "正在登录中，请稍候……", true, false);
		}
		UserAction.getInstance().login(userName, md5Password, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject response) {
				// Re-enables the button as soon as a result arrives instead of waiting for the
				// 5-second timer.
				btn_ok.setClickable(true);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if(resultCode == Constants.User.LOGIN_SUCCESS) {
					Log.d("login success");
					UserInfo userInfo = new UserInfo();
					userInfo.setUserName(userName);
					userInfo.setPass(md5Password);
					userInfo.setStatus(Constants.User.STATUS_LOGINED);
					userInfo.setPassword(md5Password);
					// Stores the typed password when there is one; when the box shows the
					// placeholder, it stores normalPassStored from the saved record.
					if (!TextUtils.equals(etxPassword.getText().toString().trim(), PASSWORD_PLACE_HOLDER)) {
						storeUserInfo(userInfo, etxPassword.getText().toString().trim());
					} else {
						storeUserInfo(userInfo, normalPassStored);
					}
					onLoginSuccess(resultCode, response);
				} else if (resultCode == 38) {
					Log.d("Login Time 00:00 - 08:00 , Need RealName");
					UserInfo userInfo = new UserInfo();
					userInfo.setUserName(userName);
					userInfo.setPass(md5Password);
					userInfo.setStatus(Constants.User.STATUS_LOGINED);
					userInfo.setPassword(md5Password);
					if (!TextUtils.equals(etxPassword.getText().toString().trim(), PASSWORD_PLACE_HOLDER)) {
						storeUserInfo(userInfo, etxPassword.getText().toString().trim());
					} else {
						storeUserInfo(userInfo, normalPassStored);
					}
					activity.finish();
					MyCommon.showText(activity, response.optString("msg", "登录失败"));
					Bundle bundle = new Bundle();
					bundle.putString("type", "login");
					ActivityContainer.invokeAction(mActivity, 49, bundle, null);
				} else {
					Log.d("login fail");
					onLoginFail(resultCode, response);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void onLoginFail(int resultCode, JSONObject response) {
		isSave = false;
		// isSave is true only when the server message equals this exact string; the saved record
		// then keeps its password and status instead of being reset.
		if (response.optString("msg", "").equals("网络异常~")) {
			isSave = true;
		}
		// In auto-login mode a failure is ignored while accounts are being switched; otherwise the
		// auto-login screen is told to switch and the record is stored with STATUS_UNKNOWN unless
		// isSave holds.
		if (isAutoLogin && isShowSA) {
			if (isSwitchingAccounts) {
				return;
			}
			Log.i("自动登录失败");
			isShowSA = false;
			AutoLoginFragment.switchingAccounts();
			UserInfo userInfo = new UserInfo();
			userInfo.setUserName(userName);
			userInfo.setStatus(Constants.User.STATUS_UNKNOWN);
			if (isSave) {
				userInfo.setPassword(md5Password);
				userInfo.setStatus(status);
			}
			storeUserInfo(userInfo, normalPassStored);
 		} else {
			Log.i("普通登录失败");
			UserInfo userInfo = new UserInfo();
			userInfo.setUserName(userName);
			userInfo.setStatus(Constants.User.STATUS_UNKNOWN);
			if (isSave) {
				// A phone-login record keeps its status but never gets a password.
				if (status == Constants.User.STATUS_TEL_LOGIN) {
					userInfo.setStatus(Constants.User.STATUS_TEL_LOGIN);
				} else {
					userInfo.setPassword(md5Password);
					userInfo.setStatus(Constants.User.STATUS_LOGINED);
				}
			}

			storeUserInfo(userInfo, null);
 		}
		String msg = "";
		// The server message, when present and non-empty, is appended after a comma.
		if (response.has("msg") && !TextUtils.isEmpty(response.optString("msg", ""))) {
			msg = "," + response.optString("msg", "");
		}
		MyCommon.showText(activity, "登录失败" + msg);
	}

	private void onLoginSuccess(int resultCode, JSONObject response) {
		// Flags are reset before finishing, so a later instance can auto-login again; the banner
		// then shows on the init context's window, and the outer callback runs last.
		isShowSA = false;
		isLoginFail = false;
		activity.finish();
		loginSuccessWindow();
		callback.onFinished(resultCode, response);
	}

	@SuppressLint("NewApi")
	public void loginSuccessWindow() {
		UserManager.getInstance().checkUserInfo(mActivity);
		LoginSuccessWindow view = new LoginSuccessWindow(UnionSDK.getInstance().getInitContext());
		final PopupWindow hideWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		hideWindow.setBackgroundDrawable(cd);
		hideWindow.update();
		hideWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		hideWindow.setTouchable(true);
		// The anchor is searched in order: the init context's content view, its decor root, then
		// the same two on the login context.
		View rootView = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
		if(rootView == null) {
			android.util.Log.i("Login", "RootView one is NULL");
			rootView = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().getRootView();
		}
		if(rootView == null) {
			android.util.Log.i("Login", "RootView two is NULL");
			rootView = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
		}
		if(rootView == null) {
			android.util.Log.i("Login", "RootView three is NULL");
			rootView = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().getRootView();
		}
		if(rootView != null) {
			try {
				hideWindow.setAnimationStyle(UIManager.getStyle(UnionSDK.getInstance().getInitContext(), "bn_login_popwin_anim_style"));
				hideWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				// The banner dismisses itself after 4 seconds.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideWindow.dismiss();
					}
				},4000);
			} catch (Exception e) {
				// Any failure while showing the banner falls back to a toast, so the user still
				// sees the result.
				MyCommon.showText(activity, "登录成功");
				android.util.Log.w("LoginFragment.java","LoginSuccessWindow Load Fail\n" + e.getMessage());
			}
		}else{
			MyCommon.showText(activity, "登录成功");
		}
	}

	// 自动登录
	public void onAutoLogin() {
		// Acts only while the auto-login screen is shown (isShowSA). A saved token is used only
		// when its saved name equals the name in the box.
		if (validateInput()) {
			if (isSwitchingAccounts) {
				return;
			} else if (isShowSA) {
				Log.d("自动登录 界面 开始调用登录");
				String name = UserManager.getInstance().getLoginToken(mActivity, "name");
				String token = UserManager.getInstance().getLoginToken(mActivity, "token");
				userName = etxUserName.getText().toString();
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token) && name.equals(userName)){
					Log.d("使用Token登录");
					tokenLogin(token);
				} else if (status == Constants.User.STATUS_TEL_LOGIN) {
					AutoLoginFragment.switchingAccounts();
					ActivityContainer.getLoginFragment().setTelView(userName);
					MyCommon.showText(mActivity, "手机号 登录凭证已过期 请重新登陆");
				} else {
					Log.d("账号:" + name);
					Log.d("Token 已过期 或 登录的账号 不是同一个");
					login();
				}
			}
		} else{
			AutoLoginFragment.switchingAccounts();
		}
	}

	private void tokenLogin(String token) {
		UserAction.getInstance().tokenLogin(userName, token, new ICallback() {
			@Override
			public void onFinished(int resultCode, JSONObject response) {
				if(resultCode == Constants.User.LOGIN_SUCCESS) {
					// Sets fields on the object returned by UserManager.getUserInfo() from the
					// saved data; nothing is written through storeUserInfo on this path.
					UserInfo userInfo = UserManager.getInstance().getUserInfo();
					userInfo.setUserName(userName);
					userInfo.setPass(passwordStored);
					userInfo.setStatus(status);
					userInfo.setPassword(passwordStored);
					onLoginSuccess(resultCode, response);
				} else if (resultCode == 38){
					Log.d("TokenLogin Time 00:00 - 08:00 , Need RealName");
					UserInfo userInfo = UserManager.getInstance().getUserInfo();
					userInfo.setUserName(userName);
					userInfo.setPass(passwordStored);
					userInfo.setStatus(status);
					userInfo.setPassword(passwordStored);
					activity.finish();
					MyCommon.showText(activity, response.optString("msg", "登录失败"));
					Bundle bundle = new Bundle();
					bundle.putString("type", "login");
					ActivityContainer.invokeAction(mActivity, 49, bundle, null);
				} else {
					// A failed token login falls back to password login, except for phone logins,
					// which switch accounts.
					if (status == Constants.User.STATUS_TEL_LOGIN) {
						AutoLoginFragment.switchingAccounts();
					} else {
						login();
					}
				}
			}
		});
	}

	/**
	 * Shows a 500 px gray hint under the drop-down arrow, offset by -200 and 20 px, and dismisses
	 * it after 3 seconds.
	 */
	private void show() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv = new TextView(mActivity);
		tv.setBackgroundColor(Color.parseColor("#C7C7C7"));
		tv.setTextColor(Color.parseColor("#FFFFFF"));
		tv.setText("下拉 查看账号信息");
		tv.setLayoutParams(lp);
		final PopupWindow mPop = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		mPop.setBackgroundDrawable(cd);
		mPop.update();
		mPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPop.setTouchable(true);
		mPop.showAsDropDown(btn_Unfold, -200, 20);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPop.dismiss();
			}
		},3000);
	}

}
