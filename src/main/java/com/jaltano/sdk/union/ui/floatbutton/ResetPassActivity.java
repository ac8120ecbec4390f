/*
 * Hosts one of several account screens in a single container, chosen by the type string in the
 * launch extras, and routes the shared send button to that screen. onCreate sets the layout and
 * orientation, then initView reads the type and creates every fragment plus one transaction.
 * initOnClick wires back and send, and initData commits the matching replace. When the current
 * user name is empty, send is hidden and onCreate returns before initData, so no screen is placed.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.common.SdkInfo;
import com.jaltano.sdk.union.ui.res.UIManager;

@SuppressLint("NewApi")
public class ResetPassActivity extends Activity {
    private Activity mActivity;
    private ResetPassFragment resetPass;
    private BindPhoneFragment2 bindPhone;
    private UnBindTelFragment unbindTel;
    private RnCertificationFragment realName;
    private CustomerServiceFragment customer;
    private Button btn_back;
    private Button btn_send;
    private TextView title;
    private FragmentManager fragmentManager;
    /**
     * Begun once in initView and committed once in initData; a transaction cannot be committed
     * again after that.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Used both as the title and as the selector for the screen; stays null when the intent
     * carries no extras.
     */
    private String type;

    /**
     * Replaces the container with the fragment whose label matches type. An unmatched type still
     * commits a transaction with no replace and adds it to the back stack.
     */
    public void initData() {
        if (type.equals("修改密码")) {
            fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), resetPass);
        } else if (type.equals("绑定手机")) {
            fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), bindPhone);
        } else if (type.equals("解绑手机")) {
            fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), unbindTel);
        } else if (type.equals("实名认证")) {
            fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), realName);
        } else if (type.equals("客服中心")) {
            fragmentTransaction.replace(UIManager.getID(mActivity, "bn_container_layout_main_frame"), customer);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void initOnClick() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The customer service type has no branch here; its send button is hidden in
                // initView.
                if (type.equals("修改密码")) {
                    resetPass.send();
                } else if (type.equals("绑定手机")) {
                    bindPhone.send();
                } else if (type.equals("解绑手机")) {
                    unbindTel.send();
                } else if (type.equals("实名认证")) {
                    realName.send();
                }
            }
        });
    }

    public void initView() {
        btn_back = (Button) findViewById(UIManager.getID(mActivity, "bn_float_btn_account_back"));
        btn_send = (Button) findViewById(UIManager.getID(mActivity, "bn_float_btn_account_bind_phone_send"));
        title = (TextView) findViewById(UIManager.getID(mActivity, "bn_float_btn_account_title"));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When extras exist, the type entry must be present, since toString is called on it.
            type = bundle.get("type").toString();
            title.setText(type);
            if (type.equals("客服中心")) {
                btn_send.setVisibility(View.GONE);
            }
        }
        // All five fragments are created on every launch, although initData places at most one of
        // them.
        resetPass = new ResetPassFragment();
        bindPhone = new BindPhoneFragment2();
        unbindTel = new UnBindTelFragment();
        realName = new RnCertificationFragment();
        customer = new CustomerServiceFragment();
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
    }

    @Override
    public void onBackPressed() {
        // finish runs first, so Back ends the whole activity rather than only removing the
        // fragment entry on the back stack.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UIManager.getLayout(this, "bn_activity_account_container"));
        mActivity = this;
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        initView();
        initOnClick();

        // Views and handlers are set up before this check, so the back button still works when no
        // user is logged in; only send is hidden and no screen is loaded.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserInfo().getUserName())) {
            Toast.makeText(mActivity, "请确认当前已登录账号 或 尝试重新登陆", Toast.LENGTH_SHORT).show();
            btn_send.setVisibility(View.GONE);
            return;
        }
        initData();
    }
}
