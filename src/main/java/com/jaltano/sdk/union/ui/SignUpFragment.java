/*
 * Builds the account sign-up screen. The refresh button asks the server for a suggested user name
 * and password. The OK button validates both fields and sends the sign-up request. A successful
 * sign-up then saves a screenshot of the window, hands the credentials to SignUpPromptFragment,
 * logs in, and reports the result through the login callback held by ActivityContainer. The
 * widgets and the activity live in static fields, so each new instance rebinds them. A
 * SharedPreferences flag and the stored user table decide whether suggested credentials are
 * fetched automatically when the page opens.
 */
package com.jaltano.sdk.union.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.account.AppLogSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.database.PersonService;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button here and as the text watcher for both input fields.
 */
public class SignUpFragment extends BaseFragment implements OnClickListener,
        TextWatcher {

    /**
     * Sign Up Fragment
     */
    private View view;

    /**
     * EditText
     */
    private static EditText etxUserName;
    /**
     * Static like the other widgets, so every initView rebinds it to the newest inflated view;
     * autoLogin's callback reads its text again after the activity has been asked to finish.
     */
    private static EditText etxPassword;

    /**
     * Button
     */
    private static Button btnOk;                    // page button
    /**
     * Triggers getQuickSignUpInfo; initData clicks it in code, and it carries the rotating
     * animation while that request is pending.
     */
    private static Button btn_refresh;
    /**
     * Clears the password field; afterTextChanged hides it whenever the password is empty.
     */
    private static Button btn_close;

    /**
     * CheckBox
     */
    private static CheckBox cbxProtocol;

    /**
     * TextView
     */
    private static TextView txvProtocol;
    private TextView btn_login;
    private TextView btn_tel_signUp;

    /**
     * user info
     */
    private String userName;
    /**
     * Plain password, set by signUp and by every text change; signUp hands it to the prompt page.
     */
    private String password;
    /**
     * Result of UserAction.generatePassword, used for the sign-up request, for login and for the
     * stored UserInfo.
     */
    private String md5Password;
    /**
     * User name last returned by the quick sign-up request; isPointS compares the typed name
     * against it.
     */
    private String mUserName;

    /**
     * Activity
     */
    private static Activity mActivity;

    /**
     * Opened by signUp and closed by closeDialog, which also re-enables btnOk.
     */
    private ProgressDialog dialog;

    /**
     * 记录 是否正在获取注册信息
     */
    private boolean isGetSignUpInfo = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept statically because the SharedPreferences helpers and ActivityContainer.invokeAction
        // in autoLogin receive mActivity rather than the instance's activity.
        mActivity = activity;
        view = inflater.inflate(UIManager.getLayout(activity, "bn_fragment_sign_up"),
                container, false);

        // initView must come first, because initData may click btn_refresh, which needs its
        // listener already attached.
        initView();
        initData();
        return view;
    }

    /**
     * @Description 初始化控件
     */
    private void initView() {
        // EditText
        etxUserName = (EditText) view.findViewById(UIManager.getID(activity,
                "bn_etx_user_name"));
        etxPassword = (EditText) view.findViewById(UIManager.getID(activity,
                "bn_etx_user_pass"));
        // Button
        btn_refresh = (Button) view
                .findViewById(UIManager.getID(activity, "bn_btn_refresh"));
        btn_close = (Button) view.findViewById(UIManager.getID(activity,
                "bn_btn_close"));
        btnOk = (Button) view.findViewById(UIManager.getID(activity,
                "bn_btn_ok"));
        // CheckBox
        cbxProtocol = (CheckBox) view.findViewById(UIManager.getID(activity,
                "bn_checkbox_protocol"));
        txvProtocol = (TextView) view.findViewById(UIManager.getID(activity,
                "bn_tv_protocol"));
        btn_login = (TextView) view.findViewById(UIManager.getID(activity,
                "bn_btn_user_login"));
        btn_tel_signUp = (TextView) view.findViewById(UIManager.getID(activity,
                "bn_btn_tel_signup"));

        // Listener
        btn_refresh.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        txvProtocol.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_tel_signUp.setOnClickListener(this);
        etxUserName.addTextChangedListener(this);
        etxPassword.addTextChangedListener(this);
    }

    /**
     * @Description 初始化数据
     * 在已注册成功过的情况下，将不再自动获取注册信息
     * 如果已进行过注册用户存在的情况下，也不需要进行获取注册信息
     */
    private void initData() {
        //PersonService查 User表中 用户记录
        if (new PersonService(activity).checkUserInfo("user", null, null).size() <= 0
                && readSignUpInfo(mActivity) == 0) {
            // Reached only when the user table has no rows and the sign-up flag is still 0;
            // performClick goes through onClick, so the fetch behaves exactly like a manual
            // refresh.
            btn_refresh.performClick();
        }
    }

    /**
     * @param activity
     * @return int
     * @Description 读取 是否已注册成功的标志
     */
    public static int readSignUpInfo(Activity activity) {
        // Yields 1 after saveSignUpInfo(1, ...) has run, and 0 when nothing was stored, which is
        // the default passed to getInt.
        SharedPreferences spf = activity.getSharedPreferences("SignUpInfo", Activity.MODE_PRIVATE);

        return spf.getInt("isGetSignUpInfo", 0);
    }

    /**
     * @param flag     标志
     * @param activity
     * @return void
     * @Description 保存 是否已注册成功的标志
     */
    public static void saveSignUpInfo(int flag, Activity activity) {
        SharedPreferences spf = activity.getSharedPreferences("SignUpInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putInt("isGetSignUpInfo", flag);
        // commit writes synchronously, so a readSignUpInfo call right afterwards already sees the
        // new flag.
        editor.commit();
    }

    /**
     * @return void
     * @Description 获取用户信息
     */
    private void getQuickSignUpInfo() {

        // Blocks overlapping requests: a refresh click while one is in flight returns here, and
        // only the callback clears the flag.
        if (isGetSignUpInfo) {
            return;
        }
        isGetSignUpInfo = true;

        // refresh animation
        RotateAnimation ro_animation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 1500 ms around the button's centre, repeating until the callback
        // cancels it.
        ro_animation.setInterpolator(new LinearInterpolator());
        ro_animation.setDuration(1500);
        ro_animation.setRepeatCount(RotateAnimation.INFINITE);
        ro_animation.setFillAfter(true);
        ro_animation.setStartOffset(10);
        btn_refresh.setAnimation(ro_animation);

        //后台服务器获取 用户名 密码
        UserAction.getInstance().getQuickSignUpInfo(new ICallback() {

            public void onFinished(int retCode, JSONObject json) {
                Log.i("retCode=" + retCode + ", json=" + json);
                // get user name and pass success
                if (retCode == 10) {
                    Log.i("get sign up user name, password success");
                    String userName = json.optString("user_name");
                    String password = json.optString("password");
                    // Remembered so that isPointS can tell whether the user kept the suggested
                    // name unchanged.
                    mUserName = userName;
                    etxUserName.setText(userName);
                    etxPassword.setText(password);
                } else {
                    Log.i("get sign up user name, password fail");
                    // Fallback text used when json is null or has no msg key.
                    String msg = "~注册异常~";
                    if (json != null) {
                        msg = json.optString("msg", msg);
                    }
                    MyCommon.showText(activity, msg);
                }

                // Runs after both branches, so the refresh button works again and the spinning
                // stops whatever the result.
                isGetSignUpInfo = false;
                ro_animation.cancel();
            }
        });
    }

    /**
     * @return void
     * @Description 用户注册
     */
    private void signUp() {
        // Indeterminate, non-cancelable dialog; it stays open until the failure branch or
        // autoLogin's callback calls closeDialog.
        dialog = ProgressDialog.show(activity, null, "正在注册中，请稍候……", true,
                false);
        // Prevents a second submit while the request runs; closeDialog restores it.
        btnOk.setClickable(false);// 设置不可点击

        userName = etxUserName.getText().toString().trim();
        password = etxPassword.getText().toString().trim();
        // Only this derived value goes to the server and to login; the plain password is kept for
        // the prompt page.
        md5Password = UserAction.getInstance().generatePassword(password);

        //账号注册
        UserAction.getInstance().signUp(userName, md5Password, isPointS(), new ICallback() {

            public void onFinished(int retCode, JSONObject json) {

                Log.i("sign up onFinished, retCode: " + retCode + ", json: "
                        + json);

                // On success the order is: save the flag, report analytics, take the screenshot,
                // pass the credentials on, then log in. The dialog stays open until autoLogin
                // finishes.
                if (retCode == Constants.User.SIGN_UP_SUCCESS) {
                    // update sign up status
                    saveSignUpInfo(1, mActivity);

                    // Reports the outcome to AppLogSDK only when SDKManager's flag for it is set;
                    // the failure branch mirrors this with false.
                    if (SDKManager.getIsTouTiaoSdk()) {
                        AppLogSDK.getInstance().signUp("normal", true);
                    }

                    // Captured now, while the filled-in sign-up page is still on screen; the
                    // result later decides whether screenShots invokes action 39.
                    isScreenShots = savePhone();
                    // Passes the plain password, not md5Password, so that the prompt page can
                    // display it.
                    SignUpPromptFragment.signUpInfo(userName, password);
                    //进行登陆
                    autoLogin(userName, md5Password);
                } else {
                    if (SDKManager.getIsTouTiaoSdk()) {
                        AppLogSDK.getInstance().signUp("normal", false);
                    }

                    // A missing or empty msg falls back to the generic failure text below.
                    String msg = null;
                    if (json != null && json.has("msg")) {
                        msg = json.optString("msg");
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        MyCommon.showText(activity, msg);
                    } else {
                        MyCommon.showText(activity, "注册失败");
                    }
                    // close exchange prog dialog
                    closeDialog();
                }
            }
        });
    }


    /**
     * @param userName
     * @param password
     * @return void
     * @Description 注册成功后 自动登录
     */
    private void autoLogin(final String userName, final String password) {
        // Receives the hashed password from signUp.
        UserAction.getInstance().login(userName, password,
                new ICallback() {
                    public void onFinished(int retCode, JSONObject json) {
                        Log.i("autoLogin, retCode=" + retCode + ", json="
                                + json);
                        // record user info
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserName(userName);
                        userInfo.setPassword(password);
                        userInfo.setStatus(Constants.User.STATUS_LOGINED);
                        // The credentials are stored whatever retCode login returned; the third
                        // argument is the plain password read back from the input field.
                        UserManager.getInstance().storeUserInfo(activity,
                                userInfo,
                                etxPassword.getText().toString().trim());

                        // close sign up page
                        activity.finish();

                        // The activity has already been asked to finish before any of these
                        // branches run.
                        if (retCode == Constants.User.LOGIN_SUCCESS) {

                            // The success callback fires only after screenShots completes, whether
                            // or not action 39 actually runs.
                            screenShots(new ICallback() {
                                @Override
                                public void onFinished(int code, JSONObject object) {
                                    // Forwards the login response json from the outer callback,
                                    // not the object the screenshot step returns.
                                    ActivityContainer.getLoginCallback().onFinished(
                                            Constants.User.LOGIN_SUCCESS, json);
                                }
                            });

                        } else if (retCode == 38) {
                            // For retCode 38 the server message is shown, with 登录失败 as the
                            // default, and action 49 is invoked with type=login.
                            Log.d("SignUpLogin Time 00:00 - 08:00 , Need RealName");
                            MyCommon.showText(activity, json.optString("msg", "登录失败"));
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "login");
                            ActivityContainer.invokeAction(mActivity, 49, bundle, null);
                        } else {
                            MyCommon.showText(activity,
                                    "注册完成，但自动登录失败");
                            // Any other code reports LOGIN_FAIL with a message object built by
                            // MyCommon.jsonMsg.
                            ActivityContainer.getLoginCallback().onFinished(
                                    Constants.User.LOGIN_FAIL,
                                    MyCommon.jsonMsg("注册成功,但登录失败"));
                        }

                        // close exchange prog dialog
                        closeDialog();
                    }
                });
    }

    /**
     * @return void
     * @Description 关闭进度框
     */
    private void closeDialog() {
        // The button is re-enabled only if a dialog was actually showing; a second call finds it
        // already cancelled and does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            btnOk.setClickable(true);
        }
    }

    /**
     * 是否执行截图,只有注册完成后为true
     */
    private boolean isScreenShots = false;


    /**
     * @param callback
     * @return void
     * @Description 截图
     */
    private void screenShots(ICallback callback) {
        // Set from savePhone's result in signUp; when false, the callback is called directly with
        // code 0 and null.
        if (isScreenShots) {
            ActivityContainer.invokeAction(activity, 39, null, callback);
        } else {
            callback.onFinished(0, null);
        }
    }

    /**
     * @return void
     * @Description 登录成功的回调
     */
    public static void callbackLoginSuccess(String json) {
        // Parses the string and forwards LOGIN_SUCCESS to the login callback; malformed JSON is
        // only printed, and the callback is not called.
        try {
            ActivityContainer.getLoginCallback().onFinished(Constants.User.LOGIN_SUCCESS, new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return void
     * @Description 保存图片到相册
     */
    private boolean savePhone() {
        // Draws the window's decor view into an ARGB_8888 bitmap of the same size, so the image
        // matches what is on screen.
        View decorView = activity.getWindow().getDecorView();
        // The target folder is DCIM/Camera on external storage, created if missing; the file is
        // named after userName with a .png suffix.
        String phoneImgUrl = Environment.getExternalStorageDirectory()
                + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(),
                decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);
        File file = new File(phoneImgUrl, userName + ".png");// 设置路径
        File filee = new File(phoneImgUrl);
        if (!filee.exists()) {
            filee.mkdirs();
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            if (bitmap.compress(CompressFormat.PNG, 90, fos)) {
                fos.flush();
                fos.close();
                // The media scanner broadcast makes the new file visible in gallery apps.
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                activity.sendBroadcast(intent);
                return true;
            } else {
                fos.close();
                return false;
            }
        } catch (FileNotFoundException e) {
            // Any file or IO error yields false, so screenShots will later skip action 39.
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so every edit in either one refreshes userName and
        // password, which isPointS then reads.
        userName = etxUserName.getText().toString();
        password = etxPassword.getText().toString();
        // The clear button is visible only when there is password text to clear.
        if (TextUtils.isEmpty(password)) {
            btn_close.setVisibility(View.INVISIBLE);
        } else {
            btn_close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Checks run in this order: empty name, empty password, name length 6–14, password length
     * 6–20, then the Validator rules. The first failure shows a toast and returns false. Lengths
     * count the untrimmed text, so a 5-letter name plus a space passes the length check.
     */
    private boolean validateInput() {
        Log.i("validateInput");

        String userName = etxUserName.getText().toString();
        String password = etxPassword.getText().toString();

        if (userName == null || userName.trim().isEmpty()) {
            MyCommon.showText(activity, "用户名是空滴~");
            return false;
        }
        if (password == null || password.trim().isEmpty()) {
            MyCommon.showText(activity, "密码还木有填~");
            return false;
        }
        if (userName.length() < 6 || userName.length() > 14) {
            MyCommon.showText(activity, "账号长度 必须 6~14位");
            return false;
        }
        if (password.length() < 6 || password.length() > 20) {
            MyCommon.showText(activity, "密码长度 必须6~20位");
            return false;
        }
        // Passes isPointS so Validator knows whether the name is the server-suggested one ending
        // in .s.
        if (!Validator.validateUserName(userName, isPointS())) {
            MyCommon.showText(activity, "用户名包含特殊字符~");
            return false;
        }
        if (!Validator.validatePassword(password)) {
            MyCommon.showText(activity, "密码包含非法字符~");
            return false;
        }

        return true;
    }

    /**
     * True only when the suggested name ends with .s and the typed name equals it exactly. For
     * example, with ab12cd.s suggested and the field left unchanged, it returns true; any edit
     * makes it return false.
     */
    private boolean isPointS() {
        if (TextUtils.isEmpty(mUserName) || mUserName.length() <= 0) {
            return false;
        }
        // 获取到的账号以 .s 结尾
        if (mUserName.substring(mUserName.length() - 2, mUserName.length()).equals(".s")) {
            // 用户输入的账号与获取到的账号一致
            if (userName.equals(mUserName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the id against one widget, and the checks are independent, so only
        // the matching one acts.
        int av = v.getId();

        if (av == btn_refresh.getId()) {
            // get sign up user and pas
            getQuickSignUpInfo();
        }

        if (av == btnOk.getId()) {
            // The agreement box must be ticked before any validation runs.
            if (!cbxProtocol.isChecked()) {
                MyCommon.showText(activity, "请先勾选用户协议");
                return;
            }
            // signUp starts only when validateInput and both Validator checks pass.
            if (validateInput()
                    && Validator.validateUserName(etxUserName.getText().toString(), isPointS())
                    && Validator.validatePassword(etxPassword.getText().toString())) {
                signUp();
            }
        }

        if (av == btn_close.getId()) {
            etxPassword.setText("");
        }

        // user agreement
        if (av == txvProtocol.getId()) {
            // Opens action 41 through ActivityContainer with no bundle and no callback.
            ActivityContainer.invokeAction(activity, 41, null, null);
        }
        if (av == btn_login.getId()) {
            // jump to login
            fragmentChange.onFragmentChange(16, null);
        }
        //jump to tel sign up
        if (av == btn_tel_signUp.getId()) {
            // Switches to fragment 25 through the host's fragmentChange listener; the login link
            // above uses 16.
            fragmentChange.onFragmentChange(25, null);
        }
    }

}
