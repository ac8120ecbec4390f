/*
 * Shows a draggable floating ball as its own window, with one shared instance kept in static
 * fields. showFloatWindow builds the view; the constructor picks a window manager, and floatInit
 * inflates the layout, fills smallWindowParams and starts a 500 ms timer chain. onTouchEvent tells
 * a tap from a drag. A drag moves the window and offers a bottom drop zone that hides the ball. A
 * tap toggles a popup menu, and the end of a drag restarts the timer. When the timer reaches 2000,
 * stopFloat slides the ball to the nearer side and startAnimation docks it there. The static
 * lifecycle methods and a shake listener toggle visibility through shared flags such as
 * is_start_time, isClick and ishide.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.jaltano.sdk.union.SDKManager;
import com.jaltano.sdk.union.common.AndroidOSInfo;
import com.jaltano.sdk.union.common.Log;
import com.jaltano.sdk.union.ui.res.UIManager;

public class FloatWindowSmallView extends LinearLayout {

    /**
     * Shared by the static methods. On the two ROMs that AndroidOSInfo checks for, this is the
     * activity's window manager; otherwise it is the application's. The choice matches the window
     * type set in floatInit.
     */
    private static WindowManager windowManager;

    /**
     * Null until showFloatWindow runs. onDestroy sets it back to null, so the next showFloatWindow
     * builds a fresh instance.
     */
    private static FloatWindowSmallView smallView;

    /**
     * Rebuilt by each floatInit. x and y are the window's top-left corner. The timer, docking and
     * menu code read x to decide which side the ball is on.
     */
    private static WindowManager.LayoutParams smallWindowParams;

    /**
     * The image's own layout params. startAnimation narrows their width to a third of the ball's
     * width, and initFloatSetting restores it.
     */
    private LinearLayout.LayoutParams linearParams;
    /**
     * FloatImage控件
     */
    private ImageView float_widget;

    /**
     * 记录小悬浮窗率设置的宽度
     */
    private int float_widget_width;

    /**
     * 记录小悬浮窗设置的高度
     */
    private int float_widget_height;
    /**
     * 记录系统状态栏的高度。
     */
    private int statusBarHeight;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;


    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

    /**
     * 判断是否为滑动事件
     */
    private static boolean isMobileFloat = false;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 是否处于暂停状态
     */
    private static boolean isPause = false;

    /**
     * 计时器提供自动隐藏悬浮球
     */
    private int time = 0;

    /**
     * 声明一个隐藏的提示窗口
     */
    private static PopupWindow hideWindow;

    /**
     * 自定义的View布局
     */
    private static View view;

    /**
     * 是否点击详细操作栏消失
     */
    private static boolean ishide = true;

    /**
     * 判断是否点击过详细操作栏
     */
    private static boolean isClick = false;

    /**
     * 声明一个上下文对象
     */
    private static Context mContext;

    /**
     * Used for resource lookups, system services and the content view that anchors the drop-zone
     * prompt. Each new instance overwrites it.
     */
    private static Activity mActivity;

    /**
     * 声明一个弹框提示悬浮框
     */
    private static FloatWindowHidePrompt hidePrompt;

    /**
     * 悬浮球是否贴边偏移
     */
    private static boolean isScroll = false;

    /**
     * Its click runs on a tap, before the menu is toggled.
     */
    public interface OnClickListener {
        void click();
    }

    /**
     * A tap calls it only when it is non-null and is_float_mobile is true, and the menu toggle
     * runs only inside that same check.
     */
    private OnClickListener listener;

    /**
     * 声明实例化弹窗对象
     */
    private static PopupWindow popupWindow;

    /**
     * 声明一个对象FloatButtonView对象
     */
    private FloatButtonView floatWindowBtn;

    /**
     * 记录View的位置
     */
    private int[] location;

    /**
     * 悬浮球是否处于可操作状态
     */
    private boolean is_float_mobile = true;

    /**
     * 判断是否开始时间
     */
    private static Boolean is_start_time = true;

    /**
     * 贴边动画是否已开始
     */
    private boolean animStart = false;

    /**
     * 传感器管理
     */
    private android.hardware.SensorManager mSensorManager = null;

    private Sensor mSensor = null;

    /**
     * Static, so at most one shake listener is tracked at a time. onPause and onDestroy unregister
     * it and set it to null.
     */
    private static ShakeListener shake;

    /**
     * Only the timer chain posts to this handler, so removeCallbacksAndMessages(null) clears just
     * the timer.
     */
    private final Handler timeHandler = new Handler(Looper.getMainLooper());

    private boolean isSensor = true;

    /**
     * 提示框是否出现
     */
    private static boolean isPrompt = true;

    /**
     * Pulses 60 ms when a drag enters or leaves the drop zone, and 100 ms on a shake.
     */
    private Vibrator vibrator;


    /**
     * Both the activity and the context are stored in static fields, so the last instance built
     * wins.
     */
    public FloatWindowSmallView(Context context, Activity activity) {
        super(context);
        this.mActivity = activity;
        this.mContext = context;

        if (AndroidOSInfo.isMIUI() || AndroidOSInfo.isFlyme()) {
            Log.d("当前为 小米 或 魅族 系统");
            windowManager = activity.getWindowManager();
        } else {
            Log.d("当前为正常系统");
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // Becomes the content of the popup menu in toggleMenu.
        floatWindowBtn = new FloatButtonView(context);
        // Filled by getLocationOnScreen before each menu placement.
        location = new int[2];

        // Lets children draw outside this view's bounds, which the edge scrolling and slide
        // animations of the image rely on.
        setClipChildren(false);

        floatInit();
    }

    /**
     * 获取floatBall实例
     *
     * @return
     */
    public static FloatWindowSmallView getInstance() {
        // Returns null before showFloatWindow runs or after onDestroy.
        return smallView;
    }

    /**
     * 显示悬浮球
     */
    public static void showFloatWindow(Activity activity) {
        // While an instance exists, repeat calls do nothing.
        if (smallView == null) {
            smallView = new FloatWindowSmallView(activity, activity);
            // The callback itself is empty. Setting a non-null listener is still what lets a tap
            // reach the menu toggle.
            smallView.setOnClickListener(new OnClickListener() {
                @Override
                public void click() {
                }
            });
            // Uses the smallWindowParams that floatInit filled during construction, so the view
            // must be built before it is added.
            windowManager.addView(smallView, smallWindowParams);

        }
    }

    /**
     * 初始化悬浮球布局及窗口参数
     */
    private void floatInit() {

        // Reads mActivity, which the constructor has just set.
        ShakeCallBack();

        vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);

        LayoutInflater.from(mContext).inflate(UIManager.getLayout(mActivity, "bn_float_window"), this);
        view = findViewById(UIManager.getID(mActivity, "ibn_small_window_layout"));

        float_widget = (ImageView) findViewById(UIManager.getID(mActivity, "ibn_float_widget"));

        // The width and height are read from the inflated layout. Docking and menu placement
        // measure from them, and initFloatSetting restores the width to them.
        linearParams = (LinearLayout.LayoutParams) float_widget.getLayoutParams();

        float_widget_width = linearParams.width;

        float_widget_height = linearParams.height;

        FloatButtonView.setFloat_widget_width(float_widget_width);

        smallWindowParams = new WindowManager.LayoutParams();



        // 设置window type
        if (AndroidOSInfo.isMIUI() || AndroidOSInfo.isFlyme()) {
            smallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置图片格式，效果为背景透明
        smallWindowParams.format = PixelFormat.RGBA_8888;

        // With not-touch-modal, touches outside the ball go to windows behind it. With
        // not-focusable, key input stays with the app.
        smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // 调整悬浮窗口到左上角
        smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;

        // 以屏幕左上角为原点，设置x、y初始值
        smallWindowParams.width = view.getLayoutParams().width;
        smallWindowParams.height = view.getLayoutParams().height;

        smallWindowParams.x = 0;
        // The ball starts at the left edge, halfway down. For example, a 1920-pixel screen height
        // gives y = 960.
        smallWindowParams.y = ScreenUtils.getScreenHeight(mContext) / 2;

        is_start_time = true;

        // Seeds yInScreen so stopFloat's y = yInScreen - yInView keeps this start height before
        // any touch, since yInView is still 0 then.
        yInScreen = smallWindowParams.y;

        // 开启计时器
        startTime();

    }

    /**
     * This is an overload taking this class's own interface, not View's listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }


    /**
     * 恢复悬浮球的默认状态
     */
    @SuppressLint("NewApi")
    public void initFloatSetting() {
        // 设置待机时间为0
        is_start_time = false;
        // With is_start_time false, the next pending timer tick does nothing, so touching the ball
        // pauses docking.
        time = 0;

        // Undoes startAnimation: the full logo, full width and full alpha come back.
        Drawable draw = mContext.getResources().getDrawable(UIManager.getDrawable(mActivity, "bn_title_bar_logo"));
        // 设置FloatImage控件资源
        float_widget.setImageDrawable(draw);
        linearParams.width = float_widget_width;
        float_widget.setLayoutParams(linearParams);
        float_widget.setAlpha(1);
    }

    /**
     * 判断是点击还是滑动
     */
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent event) {
        // Raw Y minus the status bar height puts every y in the same frame as smallWindowParams.y.
        statusBarHeight = ScreenUtils.getStatusBarHeight(mContext);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 恢复悬浮球默认状态
                initFloatSetting();

                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();

                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - statusBarHeight;
                // 未移动就抬起也算点击: 当前位置从按下处算起
                xInScreen = xDownInScreen;
                yInScreen = yDownInScreen;

                // A gesture starts outside the drop zone. isPrompt becomes false only while the
                // finger is over the zone.
                isPrompt = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 恢复悬浮球默认状态
                initFloatSetting();

                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - statusBarHeight;

                // 手指移动的时候更新小悬窗口的位置
                float move_right = Math.max(xDownInScreen, xInScreen);
                float move_left = Math.min(xDownInScreen, xInScreen);
                float move_top = Math.max(yDownInScreen, yInScreen);
                float move_bottom = Math.min(yDownInScreen, yInScreen);
                // A drag starts once either side of the box reaches 20 px. For example, a down at
                // (100,500) and a move to (115,512) gives 15 and 12, so the ball does not move; a
                // move to (125,512) gives 25 and starts the drag.
                if (!isMobileFloat) {
                    if (move_right - move_left >= 20 || move_top - move_bottom >= 20) {
                        isMobileFloat = true;
                        updateViewPosition();
                        // On the move that starts the drag, the window moves, but the drop zone
                        // appears only on the next move.
                        break;
                    } else {
                        break;
                    }
                }

                updateViewPosition();

                // Creates the drop zone once per drag, since it returns early while hideWindow
                // exists.
                showPromptWindow();

                // 判断是否拖到隐藏提示区域
                if (hidePrompt != null && hidePrompt.isShown()) {
                    float hide_x = hidePrompt.getViewX();
                    float hide_y = hidePrompt.getViewY();
                    int hide_width = hidePrompt.getViewWidth();
                    int hide_height = hidePrompt.getViewHeight();

                    // The hit test widens the zone by half the ball width on each side
                    // horizontally and checks only a lower bound on y. For example, with hide_x =
                    // 400, zone width 200 and ball width 120, x must lie in (340, 660).
                    if ((xInScreen > hide_x - float_widget_width / 2) && (xInScreen < hide_x + hide_width
                            + float_widget_width / 2) && (yInScreen > hide_y - hide_height - float_widget_width / 2)) {
                        // Entering the zone vibrates once and clears isPrompt. hidePromptWindow
                        // reads that flag on release to hide the ball.
                        hidePrompt.updateView(true);
                        if (isPrompt) {
                            vibrator.vibrate(60);
                            isPrompt = false;
                        } else {
                            break;
                        }
                    } else {
                        // Leaving the zone again vibrates once and sets isPrompt back, so a
                        // release there does not hide the ball.
                        hidePrompt.updateView(false);
                        if (!isPrompt) {
                            vibrator.vibrate(60);
                            isPrompt = true;
                        } else {
                            break;
                        }
                    }

                }

                break;
            case MotionEvent.ACTION_UP:

                // 取消提示框
                hidePromptWindow();

                // 手指移动距离较小且未进入拖动状态时视为点击事件
                float right = Math.max(xDownInScreen, xInScreen);
                float left = Math.min(xDownInScreen, xInScreen);
                float top = Math.max(yDownInScreen, yInScreen);
                float bottom = Math.min(yDownInScreen, yInScreen);
                // The differences are never negative, so the first part means dx <= 20 or dy <=
                // 20. The deciding part is !isMobileFloat, which stays false unless a move crossed
                // the 20 px threshold.
                if (((right - left) <= 20 && (right - left) >= 0 || (top - bottom) <= 20) && !isMobileFloat) {

                    // Taps are ignored while is_float_mobile is false, that is, from docking until
                    // 500 ms after the dock animation.
                    if (listener != null && is_float_mobile) {
                        listener.click();
                        // The menu toggles only while isClick is true. It is cleared here and set
                        // again 300 ms after toggleMenu, so taps inside that window do nothing.
                        if (isClick) {
                            isClick = false;
                            // A tap within 30 px of the right edge opens the menu 200 ms later
                            // instead of at once.
                            if (xDownInScreen > (ScreenUtils.getScreenWidth(mContext) - 30)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleMenu();
                                    }
                                }, 200);
                            } else {
                                toggleMenu();
                            }

                        }
                        // This only re-allows the timer; nothing here calls startTime.
                        if (!FloatButtonView.getIsFloatWidgetEnable()) {
                            is_start_time = true;
                        }
                    }
                } else {

                    is_start_time = true;

                    // 设置待机时间
                    if (smallWindowParams.x < 250 || smallWindowParams.x > ScreenUtils.getScreenWidth(mContext) - 250) {
                        // Near either side the countdown starts at 1300. The chain then runs 1800
                        // and 2300, so docking begins about 1 s after release instead of about 2
                        // s.
                        time = 1300;
                    }

                    // The last move left the window past an edge. The content offset is reset, and
                    // time = 2000 makes startTime dock at once.
                    if (isScroll) {
                        view.setScrollX(0);
                        time = 2000;
                    }

                    // 开启隐藏计时器
                    startTime();
                }
                // Reset for the next gesture. ACTION_MOVE reads it to decide whether the threshold
                // has been crossed yet.
                isMobileFloat = false;
                break;
            default:
                break;
        }
        // Every event is consumed, so this view handles the whole gesture.
        return true;
    }


    /**
     * 关闭弹框
     */
    private void closePopupWindow() {
        // Only called from toggleMenu after popupWindow was ensured non-null. Setting ishide
        // back to true lets the next tap open the menu again.
        popupWindow.dismiss();
        popupWindow = null;
        // initFloatSetting cleared this flag at the tap's ACTION_DOWN. Setting it again lets the
        // startTime below run the docking countdown.
        is_start_time = true;
        ishide = true;

        // 重新开启计时器
        startTime();
    }

    /**
     * 检查当前View是否弹出并作操作
     */
    @SuppressLint("NewApi")
    public void toggleMenu() {

        // Created lazily with floatWindowBtn as its content. Closing nulls it, so each reopen
        // builds a new one.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(floatWindowBtn,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.update();
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);


        // On the left half of the screen the menu opens to the ball's right (updateUI(1)); on the
        // right half it opens to the left (updateUI(2)).
        if (smallWindowParams.x < ScreenUtils.getScreenWidth(mContext) / 2) {
            // Opens only when the menu is not showing and ishide is true; any other state closes
            // the menu instead.
            if (popupWindow != null && !popupWindow.isShowing() && ishide) {
                ishide = false;

                FloatButtonView.updateUI(1);
                float_widget.getLocationOnScreen(location);

                // Scales X between the ball's x and x plus the menu width; the Y scale stays 0.
                ScaleAnimation animation = new ScaleAnimation(float_widget.getX() + FloatButtonView.getViewWidth(),
                        float_widget.getX(), 0, 0);

                ScaleAnimation animation1 = new ScaleAnimation(float_widget.getX(), float_widget.getX()
                        + FloatButtonView.getViewWidth(),
                        0, 0);

                floatWindowBtn.startAnimation(animation);
                if (SDKManager.getShowBnInfo()) {
                    // The menu's left edge goes 8 dp inside the ball's right edge and 2 dp lower;
                    // without the info badge it goes 10 px right of the ball's left edge.
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, location[0] + float_widget_width -
                                    UIManager.dip2px(mContext, 8),
                            location[1] + UIManager.dip2px(mContext, 2));
                } else {
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, location[0] + 10, location[1]);
                }

                FloatButtonView.getViewX(1);
            } else {
                closePopupWindow();
            }
        } else {
            if (popupWindow != null && !popupWindow.isShowing() && ishide) {
                ishide = false;
                FloatButtonView.updateUI(2);

                int viewWidth = FloatButtonView.getViewWidth();

                float_widget.getLocationOnScreen(location);
                if (SDKManager.getShowBnInfo()) {
                    // The menu's right edge goes 8 dp right of the ball's left edge; without the
                    // badge it lines up with the ball's right edge.
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, location[0] - viewWidth +
                                    UIManager.dip2px(mContext, 8),
                            location[1] + UIManager.dip2px(mContext, 2));
                } else {
                    popupWindow.showAtLocation(floatWindowBtn, Gravity.NO_GRAVITY, location[0] - viewWidth +
                            float_widget_width, location[1]);
                }
                FloatButtonView.getViewX(2);
            } else {
                closePopupWindow();
            }
        }
        // Runs after both an open and a close, so taps within the next 300 ms do not toggle the
        // menu.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isClick = true;
            }
        }, 300);
    }

    /**
     * 修改小悬浮窗的位置
     */
    @SuppressLint("NewApi")
    private void updateViewPosition() {

        // Drags are ignored while docking is in progress.
        if (is_float_mobile) {
            // The window moves so the point first touched stays under the finger. For example, a
            // grab at (40,30) with the finger at (300,800) puts the window at (260,770).
            smallWindowParams.x = (int) (xInScreen - xInView);
            smallWindowParams.y = (int) (yInScreen - yInView);
            windowManager.updateViewLayout(this, smallWindowParams);
            // An open menu is dismissed during a drag, but the popup object is kept.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (smallWindowParams.x <= 0) {

                isScroll = true;
                // This reduces to -x, the distance past the left edge. For example, x = -40 gives
                // a scroll of 40.
                view.setScrollX(-(float_widget_width - (float_widget_width - smallWindowParams.x)));
            } else if (smallWindowParams.x >= ScreenUtils.getScreenWidth(mContext) - float_widget_width) {
                isScroll = true;
                // This reduces to screen width - w - x, which is zero or less past the right edge.
                // For example, a width of 1080, w = 120 and x = 1000 give -40.
                view.setScrollX((float_widget_width) - ((float_widget_width)
                        - (ScreenUtils.getScreenWidth(mContext) - float_widget_width - smallWindowParams.x)));
            } else {
                isScroll = false;
                view.setScrollX(0);
            }
        }
    }

    /**
     * 开始计时
     */
    public void startTime() {
        // At 2000 the ball docks once. is_float_mobile = false blocks dragging, taps and repeat
        // docking until startAnimation re-enables them.
        if (time >= 2000) {
            if (is_start_time && is_float_mobile) {
                is_float_mobile = false;
                stopFloat();
            }
        } else {
            if (is_start_time) {
                // Each call adds 500 and reschedules itself. From 0 it runs 500, 1000, 1500 and
                // 2000, then the next call docks, about 2 s in all.
                time = time + 500;
                // A chain still pending from an earlier start stops here, so only one runs.
                timeHandler.removeCallbacksAndMessages(null);
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTime();
                    }
                }, 500);
            }
        }
    }

    /**
     * 隐藏小球体
     */
    private void stopFloat() {
        // Each call moves the ball 30 px toward its nearer side and repeats every 10 ms until it
        // reaches the edge. For example, x = 100 goes 70, 40, 10, then -20, which is clamped to 0.
        int screen_width = ScreenUtils.getScreenWidth(mContext);

        // Keeps the height of the last drag, or the start height seeded in floatInit.
        smallWindowParams.y = (int) (yInScreen - yInView);

        // A ball exactly at the middle goes left.
        if (smallWindowParams.x <= screen_width / 2) {
            smallWindowParams.x = smallWindowParams.x - 30;
            if (smallWindowParams.x < 1) {
                smallWindowParams.x = 0;
                animStart = true;
                startAnimation();
            }
            windowManager.updateViewLayout(this, smallWindowParams);
        } else if (smallWindowParams.x > screen_width / 2) {
            smallWindowParams.x = smallWindowParams.x + 30;
            if (smallWindowParams.x > screen_width - 1) {
                // Clamped to exactly the screen width, because startAnimation tests for right-side
                // docking by equality with that value.
                smallWindowParams.x = screen_width;
                animStart = true;
                startAnimation();
            }
            windowManager.updateViewLayout(this, smallWindowParams);
        }

        // animStart stops the 10 ms chain once an edge is reached; startAnimation clears it about
        // 800 ms later.
        if (!animStart) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopFloat();
                }
            }, 10);
        }
    }

    /**
     * 贴边隐藏动画
     */
    @SuppressLint("NewApi")
    public void startAnimation() {
        // Slides the image out by its own width over 300 ms. After 300 ms it swaps in the side
        // logo, slides it back and narrows it to a third. For example, a width of 120 becomes 40.
        if (animStart) {
            Animation animation = null;
            if (smallWindowParams.x == ScreenUtils.getScreenWidth(mContext)) {
                // 平移动画
                animation = new TranslateAnimation(float_widget.getX(), float_widget.getX() + float_widget_width, float_widget.getY(), float_widget.getY());
            } else if (smallWindowParams.x == 0) {
                // 平移动画
                animation = new TranslateAnimation(float_widget.getX(), float_widget.getX() - float_widget_width, float_widget.getY(), float_widget.getY());
            }

            if (animation != null) {
                animation.setDuration(300);
                float_widget.startAnimation(animation);
            }

            // 更新视图样式
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    Resources res = mContext.getResources();

                    Animation animation = null;
                    if (smallWindowParams.x == ScreenUtils.getScreenWidth(mContext)) {
                        Drawable draw = res.getDrawable(UIManager.getDrawable(mActivity, "bn_float_logo_right"));
                        float_widget.setImageDrawable(draw);
                        // 平移动画
                        animation = new TranslateAnimation(float_widget.getX() + float_widget_width, float_widget.getX(), float_widget.getY(), float_widget.getY());
                    } else if (smallWindowParams.x == 0) {
                        Drawable draw = res.getDrawable(UIManager.getDrawable(mActivity, "bn_float_logo_left"));
                        float_widget.setImageDrawable(draw);
                        // 平移动画
                        animation = new TranslateAnimation(float_widget.getX() - float_widget_width, float_widget.getX(), float_widget.getY(), float_widget.getY());
                    }

                    if (animation != null) {
                        animation.setDuration(300);
                        float_widget.startAnimation(animation);
                        linearParams.width = float_widget_width / 3;
                        float_widget.setLayoutParams(linearParams);
                    }

                    // 动画结束后恢复可操作状态
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Dragging and taps work again, and stopFloat may dock once more.
                            is_float_mobile = true;
                            animStart = false;
                        }
                    }, 500);
                }
            }, 300);
        }
    }

    /**
     * 根据展开方向调整悬浮窗的位置
     */
    public void updateParams(int n, int direction) {
        // Direction 1 places the ball's left edge at n. Otherwise its right edge goes to n plus
        // the menu width: n = 500, a menu width of 300 and w = 120 give x = 680.
        if (direction == 1) {
            smallWindowParams.x = n;
        } else {
            smallWindowParams.x = n + FloatButtonView.getViewWidth() - float_widget_width;
        }
        windowManager.updateViewLayout(smallView, smallWindowParams);
    }

    /**
     * 移除悬浮窗
     */
    public static void onDestroy() {
        // Clearing is_start_time ends pending timer chains, and the shake listener is unregistered.
        // Nulling smallView lets showFloatWindow build a new instance. Any exception is swallowed.
        try {
            if (smallView != null) {
                is_start_time = false;
                // Unregisters through the instance's sensor manager, so this must happen before
                // smallView is set to null.
                smallView.mSensorManager.unregisterListener(shake);
                shake = null;
                windowManager.removeView(smallView);
                smallView = null;
            }
        } catch (Exception e) {
            // A view that was never attached is dropped all the same, so it can be made again.
            smallView = null;
        }
    }

    public static void onPause() {
        try {
            // The listener is unregistered, else each onResume would add one more and a shake would
            // toggle once per listener. A null smallView throws, and the exception is swallowed.
            isPause = true;
            smallView.setVisibility(GONE);
            smallView.mSensorManager.unregisterListener(shake);
            shake = null;
        } catch (Exception e) {
        }
    }

    public static void onResume() {
        // The flags are set before smallView is touched, so they change even when a null view
        // throws.
        try {
            isPause = false;
            is_start_time = true;
            smallView.setVisibility(VISIBLE);
            // Restarts the timer chain and re-registers the shake listener that onPause removed.
            smallView.startTime();
            smallView.ShakeCallBack();
        } catch (Exception e) {
        }
    }

    /**
     * True lets the next tap toggle the menu; false blocks it.
     */
    public static void hideFloatButton(Boolean b) {
        isClick = b;
    }

    /**
     * 关闭全部弹出框
     */
    public static void onClosePopupWindow() {
        // Resets the same state as closePopupWindow, but only when the menu is showing, and it
        // does not restart the timer.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            is_start_time = true;
            ishide = true;
        }
    }

    /**
     * 展示隐藏提示框
     */
    @SuppressLint("NewApi")
    public void showPromptWindow() {
        // Runs once per drag. hidePromptWindow sets hideWindow back to null on release.
        if (hideWindow == null) {
            hidePrompt = new FloatWindowHidePrompt(mContext);
            hideWindow = new PopupWindow(hidePrompt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            hideWindow.setBackgroundDrawable(dw);
            hideWindow.update();
            hideWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            hideWindow.setTouchable(true);
            // Anchored at the bottom centre of the screen, to the first child of the activity's
            // content view.
            ViewGroup group = (ViewGroup) mActivity.findViewById(android.R.id.content);
            View parent = group.getChildAt(0);
            hideWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * 隐藏提示框
     */
    public void hidePromptWindow() {
        if (hideWindow != null && hideWindow.isShowing()) {
            hideWindow.dismiss();
            hideWindow = null;
        }
        // Runs on every release. A release inside the drop zone hides the ball and opens a
        // FloatWindowHideGif dialog.
        if (!isPrompt) {
            hideFloatWindow(true);
            new FloatWindowHideGif(mActivity).showDialog();
        }

    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloatWindow(boolean ishide) {
        // The parameter shadows the static ishide field. Hiding sets the view to GONE at once and
        // stops the timer 200 ms later.
        if (ishide) {
            smallView.setVisibility(LinearLayout.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    is_start_time = false;
                }
            }, 200);
        } else {
            // Showing repeats the post-drag countdown setup: it starts from 1300 within 250 px of
            // either side.
            smallView.setVisibility(LinearLayout.VISIBLE);
            is_start_time = true;
            if (smallWindowParams.x < 250 || smallWindowParams.x > ScreenUtils.getScreenWidth(mContext) - 250) {
                time = 1300;
            }
            startTime();
        }
    }

    /**
     * 摇晃回调
     */
    @SuppressLint("NewApi")
    public void ShakeCallBack() {

        // Each call registers a new listener in place of this view's last one.
        if (shake != null && mSensorManager != null) {
            mSensorManager.unregisterListener(shake);
        }
        // A new listener replaces the last one, which was unregistered first, so a shake toggles
        // only once.
        shake = ShakeListener.newInstance(mContext);

        mSensorManager = (android.hardware.SensorManager) mActivity.getSystemService(
                Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        // Listens to the accelerometer at game rate.
        mSensorManager.registerListener(shake, mSensor, SensorManager.SENSOR_DELAY_GAME);

        shake.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                // Shakes are ignored while FloatWindowHideGif.isStart is true, or when no view or
                // listener exists.
                if (smallView != null && shake != null && !FloatWindowHideGif.isStart) {

                    // A shake toggles the ball. Hiding also closes the menu and stops the timer;
                    // showing resets the image and restarts the countdown.
                    if (smallView.getVisibility() == View.VISIBLE) {
                        smallView.setVisibility(View.GONE);

                        // 关闭打开的全部的弹出框
                        onClosePopupWindow();

                        is_start_time = false;
                    } else {
                        smallView.setVisibility(View.VISIBLE);
                        initFloatSetting();
                        is_start_time = true;

                        if (smallWindowParams.x < 250 || smallWindowParams.x > ScreenUtils.getScreenWidth(mContext) - 250) {
                            time = 1300;
                        }
                        startTime();
                    }
                    // Every handled shake vibrates 100 ms.
                    vibrator.vibrate(100);
                }
            }
        });
    }

}
