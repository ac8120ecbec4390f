/*
 * Builds the bottom drop zone labelled 拖到此处隐藏 and switches its look between normal and selected.
 * initView nests a fixed 130x80dp box of icon and label inside a screen-wide, bottom-aligned
 * background. It then measures the box so its size can be read at once, and fetches the vibrator
 * service. updateView swaps the icon and the text colour; because the icon, label and context are
 * static, it acts on the prompt built most recently.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

/**浮动球拖到底部的隐藏框框
 * 
 *
 */
public class FloatWindowHidePrompt extends LinearLayout {

	/**
	 * Static, like iv and tv, so each new instance overwrites them for all instances.
	 */
	private static Context mContext;
	private LinearLayout layout;
	private static ImageView iv;
	private static TextView tv;
	/**
	 * Reused buffer for getLocationOnScreen in getViewX.
	 */
	private int[] location;
	private static boolean touch;
	private Vibrator vibrator; 
	
	public FloatWindowHidePrompt(Context context) {
		super(context);
		mContext = context;
		location = new int[2];
		initView();
	}
	
	public int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Both size getters return the values from the measure call in initView, so they work before
	 * the prompt is laid out.
	 */
	public int getViewHeight() {
		return layout.getMeasuredHeight();
	}
	
	public int getViewWidth() {
		return layout.getMeasuredWidth();
	}
	
	@SuppressLint("NewApi")
	public float getViewX() {
		layout.getLocationOnScreen(location);
		return location[0];
	}
	
	@SuppressLint("NewApi")
	public float getViewY() {
		// Returns the screen height rather than the view's own position, so the bottom edge of the
		// screen serves as the prompt's y.
		return ScreenUtils.getScreenHeight(mContext);
	}
	
	/**
	 * 初始化View
	 */
	@SuppressLint("NewApi")
	public void initView() {
		// The background spans the full screen width and keeps the box centred horizontally and
		// pinned to the bottom.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext), LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout bg = new LinearLayout(mContext);//最外层view
		bg.setBackgroundResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_bg"));
		bg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		bg.setLayoutParams(params);
		
		LinearLayout.LayoutParams params_m = new LinearLayout.LayoutParams(dip2px(mContext, 130), dip2px(mContext, 80));
		layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params_m);
        layout.setGravity(Gravity.CENTER);//居中
		
        LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params_iv = new LinearLayout.LayoutParams(dip2px(mContext, 50), dip2px(mContext,50));
        iv = new ImageView(mContext);
        iv.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_01"));
        iv.setLayoutParams(params_iv);
        tv = new TextView(mContext);
        tv.setText("拖到此处隐藏");
        tv.setGravity(Gravity.CENTER);//居中
        tv.setLayoutParams(params_tv);
        
        layout.addView(iv);
        layout.addView(tv);
        
        bg.addView(layout);
        addView(bg);
        
        // The box is measured with no size limit, so getViewWidth and getViewHeight report its
        // natural size.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(widthSpec, heightSpec);
        
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);//获取系统震动服务
	}
	
	/**
	 * 更新View
	 * @param selected
	 * true选中，false没有选中
	 */
	public void updateView(boolean selected) {
		// Unselected shows white text with image 01; selected shows #FD8700 text with image 02.
		if (!selected) {
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			iv.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_01"));
		} else {
			tv.setTextColor(Color.parseColor("#FD8700"));
			iv.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_prompt_02"));
		}
	}
	
}
