/*
 * Runs the unbind-phone flow: the user requests an SMS code for the bound number, enters it and
 * submits. onCreateView inflates the layout once and calls initView, initData and initOnClick in
 * that order. initData reads "user_name" and "tel" from the intent and shows the number through
 * Validator.ellipsesTel in a locked field. The code button starts a 45-second countdown that
 * disables it, and several failure codes from the SMS request cancel it early. send checks the
 * token, number and code before unBindTel posts the request; on success the account name is
 * updated in UserManager, the in-memory UserInfo and AccountActivity, and the host activity
 * closes.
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
import com.jaltano.sdk.union.util.Validator;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class UnBindTelFragment extends Fragment {

    private View view;
    private Activity mActivity;
    private EditText etx_phone_number, etx_code;
    private Button btn_code;
    private TextView tv_user_name;

    /**
     * Name from the intent, or the current user's name when that extra is empty. After a
     * successful unbind it is written back as the account's name.
     */
    private String user_name;
    /**
     * Phone number from the intent. The SMS and unbind requests both use this value, not the text
     * in etx_phone_number, which shows the Validator.ellipsesTel form of it.
     */
    private String tel;

    /**
     * Set by countDown. resetGetSMSCode calls cancel on it, so countDown must have run first, and
     * sendSMSCode makes sure it has.
     */
    private CountDownTimer countDownTimer;


    /**
     * Disables the button and relabels it once per second for 45 s. onTick shows whole seconds
     * left, so 44,300 ms left shows as 44. The button becomes clickable again only in onFinish or
     * through resetGetSMSCode.
     */
    private void countDown() {
        btn_code.setClickable(false);
        countDownTimer = new CountDownTimer(45 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_code.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                btn_code.setClickable(true);
                btn_code.setText("重新发送");
            }
        }.start();
    }

    /**
     * Cancelling stops onFinish from running, so the label and clickability are restored here
     * directly.
     */
    private void resetGetSMSCode() {
        countDownTimer.cancel();
        btn_code.setClickable(true);
        btn_code.setText("重新发送");
    }

    /**
     * The countdown starts before the request, so the button stays locked while the request is
     * pending. Success leaves it running, as does any code the switch does not list. A 240 code, a
     * network failure or a send failure unlocks the button at once.
     */
    private void sendSMSCode() {
        Log.i(UnBindTelFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + tel);
        countDown();
        UserAction.getInstance().requestSMSCode(tel,"unbind", new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(UnBindTelFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case Constants.User.SEND_SMS_CODE_SUCCESS:
                        Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 240:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "出错啦~")
                                , Toast.LENGTH_SHORT).show();
                        break;
                    case Constants.User.NET_WORK_REQUEST_FAIL:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "网络出错啦~")
                                , Toast.LENGTH_SHORT).show();
                        break;
                    case Constants.User.SEND_SMS_CODE_FAIL:
                        resetGetSMSCode();
                        Toast.makeText(mActivity, data.optString("msg", "木有拿到验证码~")
                                , Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * Everything runs in one try, so an exception skips the remaining steps. With no extras at
     * all, neither the account label nor the phone field is filled.
     */
    public void initData() {
        try {
            Bundle bundle = mActivity.getIntent().getExtras();
            if (bundle != null) {
                user_name = bundle.getString("user_name");
                tel = bundle.getString("tel");
                if (TextUtils.isEmpty(user_name)) {
                    user_name = UserManager.getInstance().getUserInfo()
                            .getUserName();
                }

                tv_user_name.setText("您的账号：" + user_name);
                if (!TextUtils.isEmpty(tel)) {
                    etx_phone_number.setText(Validator.ellipsesTel(tel));
                    // Locked so the shortened form cannot be edited; the full number stays in tel.
                    etx_phone_number.setFocusable(false);
                }
            }
        } catch (Exception e) {
            // failures while filling the form are ignored
        }
    }

    /**
     * The button checks the field's own text: it must not be empty and must be exactly 11
     * characters, so a 10-character entry is rejected. The SMS request itself still goes to tel.
     */
    public void initOnClick() {
        btn_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etx_phone_number.getText())) {
                    Toast.makeText(mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etx_phone_number.getText().length() != 11) {
                    Toast.makeText(mActivity, "手机号必须为11位", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSMSCode();
            }
        });
    }

    public void initView() {
        tv_user_name = (TextView) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_user_name"));
        btn_code = (Button) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_get_code"));
        etx_phone_number = (EditText) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_number"));
        etx_code = (EditText) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_code"));
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            // Inflated and set up only on the first call; initData and initOnClick rely on the
            // widgets bound by initView.
            view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_unbind_phone"), null);
            initView();
            initData();
            initOnClick();
        }
        return view;
    }

    /**
     * Checks run in order: an access token exists, tel is set, the phone field holds 11
     * characters, and a code was typed. Only then is unBindTel called with tel and the typed code.
     */
    public void send() {
        if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getAccessToken())) {
            Toast.makeText(mActivity, "用户信息异常 , 请重新登陆 再试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(mActivity, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etx_phone_number.getText().length() != 11) {
            Toast.makeText(mActivity, "手机号必须为11位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etx_code.getText())) {
            Toast.makeText(mActivity, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        unBindTel(tel, etx_code.getText().toString());
    }

    /**
     * The annotation lets JavaScript call this method when the object is added to a WebView, and
     * such calls skip the checks in send. The userInfo fetched here is only logged.
     */
    @JavascriptInterface
    public void unBindTel(String telNumber, String smsCode) {
        Log.i("bind tel, telNumber: " + telNumber);
        final UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Log.i("userInfo: " + userInfo);

        UserAction.getInstance().unBindTel(telNumber, smsCode, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("bindTel, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    // On success the stored name is updated from user_name first, then the
                    // in-memory record and AccountActivity. AccountActivity also gets new
                    // bind-phone text, and the host activity is then closed.
                    case Constants.User.UNBIND_TEL_SUCCESS:
                        Toast.makeText(mActivity, "解绑手机成功", Toast.LENGTH_LONG).show();
                        AccountActivity.setBindPhoneData("解绑手机");
                        UserManager.getInstance().updateUserName(mActivity,user_name);
                        UserManager.getInstance().getUserInfo().setUserName(user_name);
                        AccountActivity.setUserName(user_name);
                        mActivity.finish();
                        break;
                    case Constants.User.UNBIND_TEL_FAIL:
                        Toast.makeText(mActivity, data.optString("msg", "解绑手机失败")
                                , Toast.LENGTH_LONG).show();
                        break;
                    // A return code of 240 only shows the server's msg or the fallback text.
                    case 240:
                        Toast.makeText(mActivity, data.optString("msg", "粗错啦~")
                                , Toast.LENGTH_LONG).show();
                        break;
                    case Constants.User.NET_WORK_REQUEST_FAIL:
                        Toast.makeText(mActivity, data.optString("msg", "网络出错了啊..")
                                , Toast.LENGTH_LONG).show();
                        break;
                    // Other codes give the user no message.
                    default:
                        break;
                }
            }
        });
    }
}
