/*
 * Builds a welcome banner: the current user's name followed by a welcome-back greeting, in white
 * text on a drawable background looked up by name. The banner sits 30 dp below the top, centred
 * horizontally. The constructor builds the whole view through initView, converting dp values with
 * dip2px.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.account.UserManager;
import com.jaltano.sdk.union.ui.res.UIManager;

/**
 * 登录成功后显示欢迎信息
 *
 */
public class LoginSuccessWindow extends LinearLayout {
	
	private Context mContext; 

	public LoginSuccessWindow(Context context){
		super(context);
		this.mContext = context;
		initView();
	}
	
	/**
	 * Multiplies by display density and adds 0.5 so the int cast rounds. For example, 30 dp at
	 * density 2.75 gives 82.5 + 0.5, which is 83.
	 */
	public int dip2px(Context context, float dpValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}  

	public void initView(){
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The same params object also becomes this view's own layout params at the end of
		// initView.
		parentParams.setMargins(0, dip2px(mContext, 30), 0, 0);

		LinearLayout parentLayout = new LinearLayout(mContext);
		parentLayout.setLayoutParams(parentParams);
		parentLayout.setBackgroundResource(UIManager.getDrawable(mContext, "ibn_button_blue"));

		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Gives the text 20 dp of space left and right and 10 dp above and below inside the
		// background.
		tvParams.setMargins(dip2px(mContext, 20), dip2px(mContext, 10), dip2px(mContext, 20), dip2px(mContext, 10));
		TextView tv = new TextView(mContext);

		// Reads the name at build time, so a later change of user is not shown.
		tv.setText(UserManager.getInstance().getUserInfo().getUserName()+"，欢迎回来");
		tv.setLayoutParams(tvParams);
		tv.setTextColor(Color.parseColor("#FFFFFF"));

		parentLayout.addView(tv);

		this.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

		this.addView(parentLayout);
		this.setLayoutParams(parentParams);
	}

}
