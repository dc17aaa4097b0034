/*
 * A ListView that measures every row at full height and swallows drag gestures, so that a
 * scrolling parent does all the scrolling.
 */
package com.dormeza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 完全展开ListView
 */

public class CustomCommentListView extends ListView {

    public CustomCommentListView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCommentListView(Context context) {
        super(context);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are consumed here and never reach the list, so it cannot scroll itself. Down
        // and up events still pass, so taps keep working.
        if(ev.getAction()==MotionEvent.ACTION_MOVE){
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST bound this large lets the list measure to the total height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
