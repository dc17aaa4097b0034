package com.dormeza.demo.wheelview;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param loop the wheel view that starts scrolling
     */
    void onScrollingStarted(WheelView loop);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param loop the wheel view that finishes scrolling
     */
    void onScrollingFinished(WheelView loop);
}
