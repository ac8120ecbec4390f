/*
 * Builds a horizontal bar of option buttons and connects each button to its action. The
 * constructor sets a fixed visibility table. Then init creates one icon-and-label button for each
 * visible entry, applies background and padding through updateUI, measures the bar and attaches
 * click listeners. show asks the server whether the widget is enabled and, if so, rebuilds the bar
 * the same way. The bar, its context, its screen location and the enabled flag are static, so
 * every instance and every static helper works on the bar built most recently.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.UnionSDK;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.common.MyCommon;
import com.jaltano.sdk.union.network.AsyncHttpClientInstance;
import com.jaltano.sdk.union.ui.floatbutton.AccountActivity;
import com.jaltano.sdk.union.ui.floatbutton.ResetPassActivity;
import com.jaltano.sdk.union.ui.res.UIManager;

import org.apache.http.Header;
import org.json.JSONObject;

public class FloatButtonView extends LinearLayout {
    /**
     * Set only by the one-argument constructor; the static methods below dereference it, so that
     * constructor must have run first.
     */
    private static Context mContext;
    /**
     * The bar holding the buttons; each init replaces it, and getViewWidth, getViewX and updateUI
     * all act on whichever bar is current.
     */
    private static LinearLayout view;
    private static LinearLayout.LayoutParams params_view;

    /**
     * These three arrays are indexed like text_item; an entry stays null wherever isShow is false
     * for that index.
     */
    private LinearLayout[] btn_view;
    private ImageView[] iv;
    private TextView[] tv;
    /**个人，切号，礼包，活动，客服，官网*/
    private String[] text_item = {"个人", "切号", "礼包", "活动", "客服", "官网"};
    /**
     * Drawable ids in the same order as text_item, filled by init.
     */
    private int[] image_item;

    /**
     * Set to true when the switch-account button is pressed; nothing in this class sets it back.
     */
    public static boolean isSA = false;

    /**是否显示浮动球选项
     * true显示相应的浮动球选项，false不被显示
     */
    private Boolean[] isShow;

    /**
     * Screen coordinates [x, y] of the bar, written by getViewX.
     */
    private static int[] location;
    private static int float_widget_width;
    /**
     * Width recorded by updateUI from the last layout pass of the bar.
     */
    private static int width;

    /**
     * Returns the size from the measure call at the end of init, so it has a value even before the
     * bar is laid out in a window.
     */
    public static int getViewWidth() {
        return view.getMeasuredWidth();
    }

    /**
     * Rounds to the nearest pixel, e.g. 15dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public FloatButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatButtonView(Context context) {
        super(context);
        mContext = context;
        location = new int[2];
        // Stays true until a reply to show carries ret == 1 with a float_widget value.
        isFloatWidgetEnable = true;
        // Indices 0, 1 and 4 are true, so only 个人, 切号 and 客服 get buttons.
        isShow = new Boolean[]{true, true, false, false, true, false};//控制哪些浮动球选项被显示
        init();
        FloatWindowSmallView.hideFloatButton(true);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the location is read after the
     * messages already queued there have run; the caller must be on a Looper thread.
     */
    public static void getViewX(int width) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.getLocationOnScreen(location);
            }
        });
    }

    /**
     * Read by callers through getIsFloatWidgetEnable; written by the constructor and by show.
     */
    private static boolean isFloatWidgetEnable;
    public static boolean getIsFloatWidgetEnable() {
        return isFloatWidgetEnable;
    }

    public static void setFloat_widget_width(int wd) {
        float_widget_width = wd;
    }

    /**
     * 更新浮动窗口UI
     *
     * @param type
     * 类型，1与其他值使用不同的偏移和内边距
     */
    public static void updateUI(int type) {
        // Two padding sets, mirrored left and right; with getShowBnInfo true the bar is also
        // shifted 7dp left for type 1 or 7dp right otherwise. Example at density 2, flag false,
        // type 1: left padding 90 px, right padding 40 px.
        if (SDKManager.getShowBnInfo()) {
            if (type == 1) {
                view.setTranslationX(UIManager.dip2px(mContext, -7));
                Drawable bDrawable = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bDrawable);
                view.setPadding(dip2px(mContext, 15), dip2px(mContext, 2), dip2px(mContext, 13), dip2px(mContext, 2));
            } else {
                view.setTranslationX(UIManager.dip2px(mContext, 7));
                Drawable bDrawable = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bDrawable);
                view.setPadding(dip2px(mContext, 13), dip2px(mContext, 2), dip2px(mContext, 15), dip2px(mContext, 2));
            }
        } else {
            if (type == 1) {
                Drawable bDrawable = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bDrawable);
                view.setPadding(dip2px(mContext, 45), dip2px(mContext, 2), dip2px(mContext, 20), dip2px(mContext, 2));
            } else {
                Drawable bDrawable = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
                view.setBackgroundDrawable(bDrawable);
                view.setPadding(dip2px(mContext, 20), dip2px(mContext, 2), dip2px(mContext, 45), dip2px(mContext, 2));
            }
        }
        // getWidth reflects the last layout pass, so when init calls this before the bar is laid
        // out, 0 is stored.
        width = view.getWidth();
    }

    /**
     * Each button's id is its index + 1, which is what the switch below matches on; skipped (null)
     * buttons get no listener.
     */
    public void btn_OnClick() {
        for (int i = 0; i < text_item.length; i++) {
            if (btn_view[i] != null) {
                // A final copy of the loop index is needed for the anonymous listener to capture
                // it.
                final int x = i;
                btn_view[x].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (btn_view[x].getId()) {
                            case 1:
                                //个人中心
                                Intent intent = new Intent(mContext, AccountActivity.class);
                                mContext.startActivity(intent);
                                break;
                            case 2:
                                //切换账号
                                isSA = true;
                                // The cast requires that the context passed to the constructor is
                                // an Activity.
                                UnionSDK.getInstance().switchingAccount((Activity) mContext);
                                break;
                            case 3:
                                //礼包
                                MyCommon.showText(getContext(), text_item[x]);
                                break;
                            case 4:
                                //活动
                                MyCommon.showText(getContext(), text_item[x]);
                                break;
                            case 5:
                                //客服
                                Intent intent2 = new Intent(mContext, ResetPassActivity.class);
                                Bundle b = new Bundle();
                                b.putString("type", "客服中心");
                                intent2.putExtras(b);
                                mContext.startActivity(intent2);
                                break;
                            case 6:
                                //官网
                                MyCommon.showText(getContext(), text_item[x]);
                                break;
                            case 7:
                                MyCommon.showText(getContext(), "新游戏");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * 根据isShow构建浮动球选项
     */
    @SuppressLint("ResourceAsColor")
    public void init() {
        // The order must match text_item, since init loads image_item[i] for button i.
        image_item = new int[]{UIManager.getDrawable(mContext, "bn_float_item_account"), UIManager.getDrawable(mContext, "bn_float_item_sa"), UIManager.getDrawable(mContext, "bn_float_item_gift"), UIManager.getDrawable(mContext, "bn_float_item_activity"),UIManager.getDrawable(mContext, "bn_float_item_customer_service"), UIManager.getDrawable(mContext, "bn_float_item_home")};
        // A new bar every call; the static reference then points to it.
        view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);//居中
        Drawable bDrawable = mContext.getResources().getDrawable(UIManager.getDrawable(mContext, "bn_floatwindow_bg"));
        view.setBackgroundDrawable(bDrawable);
        // The bar is 40dp tall when getShowBnInfo is true and 45dp otherwise, always matching the
        // parent's width.
        if (SDKManager.getShowBnInfo()) {
            params_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 40));
        } else {
            params_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 45));
        }
        view.setLayoutParams(params_view);

        // Sized by text_item, so isShow must have at least as many entries (six) or the loop below
        // throws.
        btn_view = new LinearLayout[text_item.length];
        iv = new ImageView[text_item.length];
        tv = new TextView[text_item.length];

        for (int i = 0; i < text_item.length; i++) {
            if (isShow[i]) {
                btn_view[i] = new LinearLayout(mContext);
                // The offsets of 1, 11 and 21 keep the three ids of one button apart: index 4 gets
                // 5, 15 and 25. The click switch relies on the first of these.
                btn_view[i].setId(i + 1);
                iv[i] = new ImageView(mContext);
                iv[i].setId(i + 11);
                tv[i] = new TextView(mContext);
                tv[i].setId(i + 21);
                // Each button is a 45x45dp vertical cell with a 1dp top margin, a 17dp icon and a
                // 15dp-high label.
                LinearLayout.LayoutParams params_btn = new LinearLayout.LayoutParams(dip2px(mContext, 45), dip2px(mContext, 45));
                params_btn.topMargin = dip2px(mContext, 1);
                btn_view[i].setLayoutParams(params_btn);
                btn_view[i].setGravity(Gravity.CENTER);
                btn_view[i].setOrientation(LinearLayout.VERTICAL);
                btn_view[i].setBackgroundResource(UIManager.getDrawable(mContext, "bn_button_click"));
                LinearLayout.LayoutParams params_iv = new LinearLayout.LayoutParams(dip2px(mContext, 17), dip2px(mContext,17));
                Drawable mDrawable = mContext.getResources().getDrawable(image_item[i]);
                iv[i].setImageDrawable(mDrawable);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);
                iv[i].setLayoutParams(params_iv);
                LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(mContext, 15));
                tv[i].setText(text_item[i]);
                tv[i].setTextColor(Color.WHITE);
                tv[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                tv[i].setGravity(Gravity.CENTER);
                tv[i].setLayoutParams(params_tv);
                btn_view[i].addView(iv[i]);
                btn_view[i].addView(tv[i]);
                view.addView(btn_view[i]);
            }
        }

        // Applies the type 1 padding and background before the bar is measured, so the measured
        // width includes that padding.
        updateUI(1);

        // show calls removeAllViews before init, so this view keeps a single bar as its child.
        addView(view);

        // The measure uses no size limit, so getViewWidth can report the bar's natural width
        // before any layout.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        // Listeners are attached last because they need btn_view to be filled.
        btn_OnClick();
    }

    //是否允许显示浮动球
    public void show() {
        final RequestParams params = new RequestParams();
        String appKey = SDKManager.getInstance().getAppKey();
        // The SDK app key is sent as the query parameter jh_app_id.
        params.put("jh_app_id", appKey);
        Log.i("initServerSetting appId: " + appKey);
        // On failure the request is sent again after 5 seconds, and hideFloatButton is not called
        // on that path.
        AsyncHttpClientInstance.get("http://api.example/index/floatSetting", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String res, Throwable e) {
                        Log.i("initServerSetting, onFailure, error: " + res);
                        //失败后 5 秒重新请求
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                show();
                            }
                        }, 5000);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String res) {
                        Log.i("initServerSetting, server response: " + res);
                        try {
                            JSONObject jo = new JSONObject(res);
                            // A missing or non-1 ret counts as disabled here, and
                            // isFloatWidgetEnable keeps its previous value, which is true after
                            // the constructor.
                            if (jo.optInt("ret", 0) == 1) {
                                JSONObject content = jo.getJSONObject("content");
                                // A missing float_widget key yields false.
                                isFloatWidgetEnable = content.optBoolean("float_widget", false);
                                if (isFloatWidgetEnable) {
                                    Log.i("float widget enable");
                                    boolean account = content.optBoolean("account", false);
                                    boolean gift = content.optBoolean("gift", false);
                                    boolean activity = content.optBoolean("activity", false);
                                    boolean home = content.optBoolean("home_page", false);
                                    boolean newGame = content.optBoolean("new_game", false);
                                    //不使用服务端的选项配置，只使用默认配置 (个人, 切号, 客服)
                                    isShow = new Boolean[]{true, true, false, false, true, false};
                                    // 重建的选项条替换原来的
                                    removeAllViews();
                                    // init rebuilds the bar with the default isShow table just set
                                    // and reattaches the click listeners.
                                    init();
                                } else {
                                    Log.i("float widget disable");
                                }
                            } else {
                                Log.i("server ret=0, float widget disable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.w("exception, float widget disable");
                        }
                        // Runs after every successful HTTP reply, whatever the body held.
                        FloatWindowSmallView.hideFloatButton(true);
                    }
                });
    }
}
