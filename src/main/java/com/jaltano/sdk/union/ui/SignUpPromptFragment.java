/*
 * Shows the account and password set beforehand through signUpInfo, with a button that counts down
 * from 5 once per second. When the count reaches 0, or when the user taps first, the activity
 * finishes, isLogin returns to true, and both the sign-up prompt callback and the user fragment's
 * login-success window run. isFinish makes this exit happen only once, whichever path comes first.
 */
package com.jaltano.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * @Description: 注册成功页提醒
 */
public class SignUpPromptFragment extends BaseFragment implements OnClickListener {


    private TextView tv_name, tv_pass;
    private Button btn_ok;
    /**
     * Static so that SignUpFragment can set them before this fragment exists; onCreateView reads
     * them.
     */
    private static String my_name, my_pass;
    private boolean isFinish = false;
    /**
     * Seconds left on the countdown; each delayed tick lowers it by one.
     */
    private int number = 5;

    /**
     * Set to false when the page is created and back to true when it exits.
     */
    public static boolean isLogin = true;

    public SignUpPromptFragment() {
    }


    /**
     * @param user_name
     * @param password
     * @Description 保存注册成功的账号和密码
     */
    public static void signUpInfo(String user_name, String password) {
        my_name = user_name;
        my_pass = password;

    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                UIManager.getLayout(activity, "bn_fragment_sign_up_prompt"), container,
                false);

        isLogin = false;

        btn_ok = (Button) view.findViewById(UIManager.getID(activity,
                "bn_sign_up_btn_ok"));
        btn_ok.setOnClickListener(this);

        tv_name = (TextView) view.findViewById(UIManager.getID(activity,
                "bn_sign_up_tv_name"));
        tv_pass = (TextView) view.findViewById(UIManager.getID(activity,
                "bn_sign_up_tv_pass"));

        tv_name.setText("账号：" + my_name);
        tv_pass.setText("密码：" + my_pass);
        btn_ok.setText("进入游戏 (" + number + ")");
        // Starts the first one-second tick.
        update();

        return view;
    }

    /**
     * @return void
     * @Description 提示
     */
    private void update() {
        // Handler binds to the calling thread's looper, here the UI thread, so the ticks can
        // update btn_ok.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                number--;
                btn_ok.setText("进入游戏(" + number + ")");
                // Trace: starting from 5, the fifth tick brings number to 0 and exits. If the
                // button has already exited, isFinish stops any rescheduling.
                if (number <= 0 && !isFinish) {
                    isFinish = true;
                    activity.finish();
                    isLogin = true;
                    ActivityContainer.getSignUpPromptCallback().onFinished(0, null);
                    ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
                } else if (!isFinish) {
                    update();
                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // Runs the same exit steps as the countdown; setting isFinish keeps a later tick from
        // repeating them.
        if (v.getId() == btn_ok.getId() && !isFinish) {
            isFinish = true;
            activity.finish();
            isLogin = true;
            ActivityContainer.getSignUpPromptCallback().onFinished(0, null);
            ActivityContainer.getLoginFragment().getUserFragment().loginSuccessWindow();
        }

    }
}
