/*
 * An ImageView whose picture can be pinch-zoomed and dragged, while a still tap reaches the click
 * listener. The ScaleGestureDetector sees every event first and scales a shared Matrix around the
 * pinch focus, switching the view to MATRIX scale type on the first pinch. onTouchEvent then pans
 * that same matrix with one finger once the picture is zoomed in. While pinching or panning it
 * asks the parent not to intercept the touch stream.
 */
package com.dormeza.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可缩放图片: pinch to zoom (1x to 4x of the fitted picture), drag to move a zoomed picture,
 * a tap goes to the OnClickListener.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * This is the zoom relative to the fitted picture, kept between 1 and MAX_SCALE; the matrix
     * itself carries this factor times the fit scale.
     */
    private float scale = 1f;
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private int touchSlop;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return false;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the matrix the layout's scale type computed.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamping first and then post-scaling by next/scale keeps the matrix and the
                // field in step. At scale 3.5, a factor of 1.5 gives next = 4 and a post-scale of
                // about 1.14; at either limit the post-scale is 1.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                matrix.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means the gesture can no longer end as a tap.
                moved = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the remaining finger's position becomes the pan origin, so
                // the picture does not jump by the gap between the two fingers.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement past the system touch slop, measured from the DOWN point, turns the
                // gesture from a tap into a drag.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                // Panning happens only with one finger, outside a pinch, and above 1x, so an
                // unzoomed picture cannot be dragged.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Every event is consumed so the detector and the pan receive the whole gesture; taps are
        // routed to performClick by hand instead.
        return true;
    }
}
