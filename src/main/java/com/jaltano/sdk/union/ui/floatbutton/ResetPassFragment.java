/*
 * Shows a change-password form for the signed-in account and sends the change to the server.
 * onCreateView inflates the layout once and reads an optional "pass" extra from the host
 * activity's intent. It then binds the widgets in initView and fills them in initData, so initView
 * must run first. send checks the typed fields and, only when every check passes, hands both
 * passwords to unionChangePassword, which converts them with generatePassword and posts the reset
 * request. On success the new password is saved, passed to AccountActivity and the host activity
 * is closed; the other handled return codes only show a toast.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserInfo;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ResetPassFragment extends Fragment {
    /**
     * Root view, inflated once and reused on later onCreateView calls, so the widgets and the
     * typed text survive the fragment being shown again.
     */
    private View view;
    /**
     * Host activity, captured in onCreate; used for toasts, resource lookup, the intent extras and
     * finish().
     */
    private Activity mActivity;
    private EditText etx_old_pass, etx_new_pass, etx_new_pass_two;
    private TextView tv_user_name;

    /**
     * Current password taken from the "pass" intent extra; it stays empty when the extra is
     * absent, and then the old-password field remains editable.
     */
    private String oldPass = "";

    /**
     * Second round of checks, called from send. It rejects a blank or whitespace-only old or new
     * password, then runs Validator.validatePassword on each and reports the old one first. Each
     * false path shows exactly one toast.
     */
    private boolean validateInput() {
        String old = etx_old_pass.getText().toString();
        String new_ = etx_new_pass.getText().toString();
        if (old == null || old.trim().isEmpty() || new_ == null || new_.trim().isEmpty()) {
            Toast.makeText(mActivity, "密码不能为空~", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean oldValid = Validator.validatePassword(old);
        boolean newValid = Validator.validatePassword(new_);

        if (!oldValid) {
            Toast.makeText(mActivity, "旧密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!newValid) {
            Toast.makeText(mActivity, "新密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Needs initView to have bound the widgets. When a password came in through the intent, the
     * old-password field is made non-focusable so it cannot be typed into. The value is written
     * into the field either way, which is the empty string when there was no extra.
     */
    public void initData() {
        tv_user_name.setText("您的账号：" + UserManager.getInstance().getUserInfo().getUserName());
        if (!TextUtils.isEmpty(oldPass)) {
            etx_old_pass.setFocusable(false);
        }
        etx_old_pass.setText(oldPass);
    }

    /**
     * Ids are resolved by name at runtime through UIManager, so these strings must match the ids
     * in the inflated layout.
     */
    public void initView() {
        tv_user_name = (TextView) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_user_name"));
        etx_old_pass = (EditText) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_old_pass"));
        etx_new_pass = (EditText) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_new_pass"));
        etx_new_pass_two = (EditText) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_new_pass_two"));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because onCreateView and the request callbacks all use it.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The intent is read before initData because initData copies oldPass into the field.
        if (view == null) {
            view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_reset_pass"), null);
            Bundle bundle = mActivity.getIntent().getExtras();
            if (bundle != null && bundle.containsKey("pass")) {
                oldPass = bundle.get("pass").toString();
            }
            initView();
            initData();
        }
        return view;
    }

    /**
     * Checks run in order: both fields non-empty, both lengths 6 to 20, new differs from old, and
     * the two new-password entries match. Each failure shows its own toast and stops. For example,
     * old "abc12345" (8 chars) and new "abc123" (6) pass the length check, but a confirmation of
     * "abc124" shows the mismatch toast and sends nothing.
     */
    public void send() {
        if (!TextUtils.isEmpty(etx_old_pass.getText()) && !TextUtils.isEmpty
                (etx_new_pass.getText())) {
            // Fails if either length is below 6 or above 20, so a 21-character new password shows
            // this toast even when the old one is valid.
            if (!(etx_old_pass.getText().length() >= 6 && etx_new_pass.getText()
                    .length() >= 6) || !(etx_old_pass.getText().length()
                    <= 20 && etx_new_pass.getText().length() <= 20)) {
                Toast.makeText(mActivity, "密码 长度 必须为6-20位", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (TextUtils.equals(etx_old_pass.getText(), etx_new_pass
                        .getText())) {
                    Toast.makeText(mActivity, "新密码和旧密码不能相同", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(etx_new_pass.getText(),
                        etx_new_pass_two.getText())) {
                    // Runs only after the length and equality checks pass; if validateInput
                    // rejects the input, it has already shown its toast and nothing is sent.
                    if (!(etx_old_pass.getText().length() >= 6 && etx_new_pass
                            .getText().length() >= 6) || !validateInput())
                        return;
                    else {
                        unionChangePassword(etx_old_pass.getText().toString(),
                                etx_new_pass.getText().toString());
                    }
                } else {
                    Toast.makeText(mActivity, "输入的两次密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The annotation lets JavaScript call this method when the object is added to a WebView, and
     * such calls do not go through the checks in send. The plain new password is kept for the
     * callback, which stores it after success.
     */
    @JavascriptInterface
    public void unionChangePassword(String currentPassword,
                                    final String newPassword) {
        Log.i("unionChangePassword");
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Log.i("userInfo: " + userInfo);
        final String currentPasswordMd5 = UserAction.getInstance().generatePassword
                (currentPassword);
        final String newPasswordMd5 = UserAction.getInstance().generatePassword(newPassword);

        UserAction.getInstance().unionResetPassword(userInfo.getUserName(), currentPasswordMd5, newPasswordMd5, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("unionChangePassword, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case Constants.User.RESET_PASSWORD_SUCCESS:
                        // Toasts use the SDK's init context instead of mActivity, so the message
                        // is not tied to the activity that is finished below.
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data
                                .optString("msg", "修改密码成功"), Toast
                                .LENGTH_LONG).show();

                        // The in-memory record gets the value from generatePassword, while
                        // storeUserInfo and AccountActivity receive the plain new password.
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        userInfo.setPassword(newPasswordMd5);
                        UserManager.getInstance().
                                storeUserInfo(UnionSDK.getInstance().getInitContext(), userInfo, newPassword);
                        AccountActivity.setNewPass(newPassword);
                        mActivity.finish();
                        break;
                    case Constants.User.RESET_PASSWORD_FAIL:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data
                                .optString("msg", "修改密码失败"), Toast
                                .LENGTH_LONG).show();
                        break;
                    // A return code of 240 only shows the server's msg or the fallback text.
                    case 240:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data
                                .optString("msg", "粗错鸟~"), Toast
                                .LENGTH_LONG).show();
                        break;
                    case Constants.User.NET_WORK_REQUEST_FAIL:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data
                                .optString("msg", "网络出错了啊.."), Toast
                                .LENGTH_LONG).show();
                        break;
                    // Any other code is ignored and the user sees no message.
                    default:
                        break;
                }
            }
        });
    }
}
