/*
 * Shows a dialog that explains how to hide the floating ball, loops four images as a small
 * animation, and lets the user cancel or confirm. The constructor builds the content into this
 * layout once. showDialog wraps that layout in a new AlertDialog and starts the image loop. The
 * back key, Cancel and Hide all go through closeDialog, which stops the loop and rewinds it, and
 * then call FloatWindowSmallView.hideFloatWindow: false for back and cancel, true for hide.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.sdk.union.ui.res.UIManager;

public class FloatWindowHideGif extends LinearLayout {

	private LinearLayout view;
	private Context mContext;
	/**
	 * Recreated on every showDialog call.
	 */
	private AlertDialog dialog;
	private ImageView iv_gif;
	/**
	 * Index into image_item, kept in the range 0 to 3.
	 */
	private int number = 0;
	private int[] image_item;
	
	/**
	 * Static, so it is shared by all instances; the image loop continues only while it is true.
	 */
	public static boolean isStart = false;
	
	/**
	 * 返回键关闭Dialog并取消隐藏浮动球
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Checking for repeat count 0 makes a held back key act only once, and returning true
			// consumes the event.
			if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                closeDialog();
                FloatWindowSmallView.getInstance().hideFloatWindow(false);
                return true;
            } else {
                return false;
            }  
		}
	};
	
	public FloatWindowHideGif(Context context) {
		super(context);
		mContext = context;
		// The content is added to this layout itself, which showDialog then passes to the dialog
		// as its view.
		view = this;
		// The four frames play in the order 03, 02, 03, 01, so frame 03 appears twice per cycle.
		image_item = new int[]{UIManager.getDrawable(mContext, "bn_float_hide_gif_03"), UIManager.getDrawable(mContext, "bn_float_hide_gif_02"), UIManager.getDrawable(mContext, "bn_float_hide_gif_03"), UIManager.getDrawable(mContext, "bn_float_hide_gif_01")};
		initView();
	}

	/**
	 * 关闭Dialog
	 */
	public void closeDialog() {
        // Only a dialog that is currently showing resets the loop state; otherwise the call does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            isStart = false;
            number = 0;
        }
    }

	public int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	
	public void initView() {
		// A 250x50dp row that holds the centred tip text.
		LinearLayout.LayoutParams params_lay = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext, 50));
		LinearLayout bn_lay = new LinearLayout(mContext);
		bn_lay.setLayoutParams(params_lay);
		LinearLayout.LayoutParams params_im = new LinearLayout.LayoutParams(dip2px(mContext, 40), dip2px(mContext, 40));
		params_im.rightMargin = dip2px(mContext, 10);
		ImageView im = new ImageView(mContext);
		im.setImageResource(UIManager.getDrawable(mContext, "bn_title_bar_logo"));
		im.setLayoutParams(params_im);
		TextView tv_tip = new TextView(mContext);
		tv_tip.setTextColor(Color.parseColor("#FFFFFF"));
		tv_tip.setText("翻一翻可以显示/隐藏哦 !");
		tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		bn_lay.setGravity(Gravity.CENTER);//居中
		bn_lay.addView(tv_tip);
		
		LinearLayout.LayoutParams params_gif = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext, 125));
		//gif图片的占位imageView
		iv_gif = new ImageView(mContext);
		iv_gif.setImageResource(UIManager.getDrawable(mContext, "bn_float_hide_gif_01"));
		iv_gif.setLayoutParams(params_gif);
		
		LinearLayout.LayoutParams params_ll_bottom = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext, 50));//底部线性布局
		// With a weight sum of 2 and a weight of 1 each, the two buttons split the 250dp row
		// evenly; both buttons share this one params object and its 5dp margins.
		LinearLayout.LayoutParams params_bn_bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);//左取消，右隐藏
		LinearLayout ll_bottom = new LinearLayout(mContext);//线性布局
		ll_bottom.setWeightSum(2);
		Button bn_cancel = new Button(mContext);//左取消
		Button bn_hide = new Button(mContext);//右隐藏
		bn_cancel.setText("取消");
		bn_hide.setText("隐藏");
		bn_cancel.setTextColor(Color.BLACK);
		bn_hide.setTextColor(Color.WHITE);
		bn_cancel.setBackgroundResource(UIManager.getDrawable(mContext, "bn_button_gray"));
		bn_hide.setBackgroundResource(UIManager.getDrawable(mContext, "ibn_button_blue"));
		int padding_size = dip2px(mContext, 5);
		params_bn_bottom.setMargins(padding_size, padding_size, padding_size, padding_size);
		bn_cancel.setLayoutParams(params_bn_bottom);
		bn_hide.setLayoutParams(params_bn_bottom);
		
		ll_bottom.setLayoutParams(params_ll_bottom);
		ll_bottom.addView(bn_cancel);
		ll_bottom.addView(bn_hide);
		
		//最外层view
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(mContext, 250), dip2px(mContext, 225));
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER);//居中
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(bn_lay);
		view.addView(iv_gif);
		view.addView(ll_bottom);
		view.setBackgroundColor(Color.parseColor("#424242"));
		
		//取消按钮事件
		bn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDialog();//关闭当前Dialog
				FloatWindowSmallView.getInstance().hideFloatWindow(false);//取消隐藏浮动球
			}
		});
		
		//隐藏按钮事件
		bn_hide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDialog();
				FloatWindowSmallView.getInstance().hideFloatWindow(true);//隐藏浮动球
			}
		});
	}
	
	/**
	 * 显示Dialog
	 */
	@SuppressLint("NewApi")
	public void showDialog() {
		// Builds a fresh dialog around the same content view each time it is called.
		dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(view).create();
		dialog.setOnKeyListener(keylistener);//返回键关闭Dialog
		dialog.setCanceledOnTouchOutside(false);//点击外部不关闭
		dialog.show();
		// The 300dp width is set after show(), once the dialog window exists, and overrides the
		// default size.
		dialog.getWindow().setLayout(dip2px(mContext, 300), LayoutParams.WRAP_CONTENT);//设置大小
		// isStart must be true before startPlay is called, since startPlay checks it before
		// scheduling anything.
		isStart = true;
		startPlay();
	}
	
	/**
	 * 循环换图
	 */
	public void startPlay() {
		// Each call posts one frame 700ms later, and that frame calls startPlay again. Frames land
		// at 700, 1400, 2100 and 2800 ms showing indices 0, 1, 2 and 3, then wrap back to 0.
		if (isStart) {
			new Handler().postDelayed(new Runnable() {
	            public void run() {
	               iv_gif.setImageResource(image_item[number]);
	               number++;
	               if (number >= 4) {
	            	   number = 0;
	               }
	               startPlay();
	            }
	        }, 700);
		}
	}
	
}
