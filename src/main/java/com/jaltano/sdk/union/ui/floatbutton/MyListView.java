/*
 * A ListView that sizes its height to fit every row and intercepts only touches that read as
 * mostly vertical scrolls. onMeasure swaps the height spec for a very large AT_MOST bound.
 * onInterceptTouchEvent combines the base class decision with a gesture detector that compares
 * scroll distances.
 */
package com.jaltano.sdk.union.ui.floatbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 功能描述：高度按全部条目展开的ListView
 */
public class MyListView extends ListView {

    // 纵向拖动才算滚动手势; 字段初始化在每个构造方法中执行
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Ties count as vertical: a distanceY of 5 with a distanceX of 5 returns true.
            return Math.abs(distanceY) >= Math.abs(distanceX);
        }
    });
    View.OnTouchListener mGestureListener;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the constructor that takes an attribute set turns off the fading edge.
        this.setFadingEdgeLength(0);

    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean yesNo = super.onInterceptTouchEvent(event);
        // Interception needs both the base class to want the event and the detector to report a
        // vertical-enough scroll. Because of short-circuiting, the detector is fed only the events
        // the base class would intercept.
        if (!yesNo || !mGestureDetector.onTouchEvent(event))
            return false;
        else
            return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度几乎不受限，使全部条目展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2, which is 2^29 - 1, fits in the 30 size bits of a MeasureSpec,
        // whose top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
