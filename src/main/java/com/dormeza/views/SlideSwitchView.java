/*
 * A toggle drawn entirely in onDraw from one boolean. performClick flips the state, requests a
 * redraw and reports the new value to the listener, while setChecked changes the state silently.
 * onMeasure asks for 52x30 dp, and onDraw fits a pill shape and a knob into whatever padded area
 * the layout gives.
 */
package com.dormeza.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a track (green on, grey off) with a white knob; a tap flips it and tells the listener.
 */
public class SlideSwitchView extends View {

    private boolean isChecked;
    private OnSwitchChangedListener onChangeListener;
    /**
     * The Paint and RectF are reused on every draw, so onDraw allocates nothing; the paint's color
     * is set again before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideSwitchView(Context context) {
        super(context);
        // Being clickable lets View's own touch handling turn a tap into performClick; each
        // constructor does this.
        setClickable(true);
    }

    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public SlideSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    /** Sets the state without calling the listener. */
    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public void setOnChangeListener(OnSwitchChangedListener listener) {
        onChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips and redraws before the listener runs, so a listener that reads the view
        // sees the new state; super.performClick then also fires any OnClickListener.
        isChecked = !isChecked;
        invalidate();
        if (onChangeListener != null) {
            onChangeListener.onSwitchChange(this, isChecked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the 52x30 dp wish unless the parent's spec is EXACTLY or AT_MOST
        // something smaller; at density 2 the wish is 104x60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter side, so a 104x60 content area gives r = 30 and a track
        // 60 tall, centered vertically; the knob's radius is 0.85 r, here 25.5.
        float r = Math.min(w, h) / 2;
        rect.set(getPaddingLeft(), getPaddingTop() + h / 2 - r, getPaddingLeft() + w, getPaddingTop() + h / 2 + r);
        paint.setColor(isChecked ? Color.parseColor("#4cd964") : Color.parseColor("#cccccc"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's center sits r in from the right end when checked and from the left end
        // otherwise, so the knob never touches the track's ends.
        float cx = isChecked ? rect.right - r : rect.left + r;
        canvas.drawCircle(cx, rect.centerY(), r * 0.85f, paint);
    }

    public interface OnSwitchChangedListener {
        void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
    }
}
