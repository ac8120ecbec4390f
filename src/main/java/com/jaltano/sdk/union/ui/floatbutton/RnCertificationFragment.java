/*
 * Collects a real name and ID number for the signed-in account and submits them for verification.
 * onCreateView inflates the layout once. Then initView binds the widgets, initData pre-fills both
 * fields when the intent carries "name" and "id_card", and initOnClick adds long-press copy
 * actions to two labels. send checks that both fields are filled and that the number matches
 * REGEX_ID_CARD before calling UserAction.realName. On success it hands the values to
 * AccountActivity and closes the host activity; otherwise it shows the server's message.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.account.UserAction;
import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.Constants;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.iapi.ICallback;
import com.jaltano.sdk.union.ui.res.UIManager;

import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class RnCertificationFragment extends Fragment {
//身份证号码:15位或者18位，最后一位不校验
    public static final String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
    private Activity mActivity;
    private View view;
    private EditText etx_name, etx_number;
    private TextView tv_name, tv_id_card, tv_user_name;
    private String name = "", id_card = "";

    /**
     * 验证身份证号是否符合规则
     * @param text 身份证号
     * @return 是否符合规则
     */
    public static boolean isIDCard(String text) {
        // Pattern.matches requires the whole string to match, and it compiles the pattern again on
        // each call.
        return Pattern.matches(REGEX_ID_CARD, text);
    }

    /**
     * Both extras are read inside one try. A missing "name" throws on toString and leaves both
     * values as they were, while a missing "id_card" sets only name. The fields are filled only
     * when both values are non-empty.
     */
    public void initData() {
        tv_user_name.setText("您的账号：" + UserManager.getInstance().getUserInfo().getUserName());
        Bundle bundle = mActivity.getIntent().getExtras();
        if (bundle != null) {
            try {
                name = bundle.get("name").toString();
                id_card = bundle.get("id_card").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id_card)) {
            etx_name.setText(name.toString());
            etx_number.setText(id_card.toString());
        }
    }

    /**
     * Long-pressing either label copies a fixed string to the clipboard and shows a toast.
     * Returning false reports the event as not consumed.
     */
    public void initOnClick() {
        //获取到ClipboarManager对象
        final ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        tv_name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cmb.setText("张三");
                Toast.makeText(mActivity, "已复制 姓名", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        tv_id_card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cmb.setText("440106198101010155");
                Toast.makeText(mActivity, "已复制 身份证", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    public void initView() {
        tv_user_name = (TextView) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_reset_pass_user_name"));
        tv_name = (TextView) view.findViewById(UIManager.getID(mActivity, "bn_real_name_name"));
        tv_id_card = (TextView) view.findViewById(UIManager.getID(mActivity, "bn_real_name_id_card"));
        etx_name = (EditText) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_real_name_name"));
        etx_number = (EditText) view.findViewById(UIManager.getID(mActivity, "bn_float_btn_account_real_name_number"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initData must follow initView because it writes into the bound fields.
        if (view == null) {
            view = inflater.inflate(UIManager.getLayout(mActivity, "bn_activity_account_real_name"), null);
            initView();
            initData();
			initOnClick();
        }
        return view;
    }

    /**
     * Checks run in order: name, number, then format, and each stops at the first failure. The
     * request sends the user name, the entered name and number, the stored password from UserInfo
     * and an empty fifth argument.
     */
    public void send() {
		if (TextUtils.isEmpty(etx_name.getText().toString())) {
			MyCommon.showText(mActivity, "姓名不能为 空");
			return;
		}
		if (TextUtils.isEmpty(etx_number.getText().toString())) {
			MyCommon.showText(mActivity, "身份证不能为 空");
			return;
		}
		if (isIDCard(etx_number.getText().toString())) {
			UserAction.getInstance().realName(UserManager.getInstance()
					.getUserInfo().getUserName(), etx_name.getText().toString(), etx_number.getText().toString(), UserManager.getInstance()
					.getUserInfo().getPassword(), "", new ICallback() {

				@Override
				public void onFinished(int retCode, JSONObject data) {
					if (retCode == Constants.User.REAL_NAME_SUCCESS) {
						Toast.makeText(mActivity, "认证成功", Toast.LENGTH_SHORT).show();
						// The values are read from the fields again at callback time, not captured
						// when send ran.
						AccountActivity.setRealNameData(etx_name.getText().toString(),etx_number.getText().toString());
						mActivity.finish();
					}
					else {
						// Falls back to an empty message when data has no msg; the catch also
						// covers a null data, on which optString would throw.
						String msg = "";
						try {
							msg = data.optString("msg", "");
						} catch (Exception e) {
							msg = "";
						}
						MyCommon.showText(mActivity, "认证失败 " + msg);
					}
				}
			});
		} else {
			MyCommon.showText(mActivity, "身份证格式不正确");
		}

	}
}
