/*
 * Turns a Button into the trigger for a drop-down PopupWindow. setPopupView wraps a given view in
 * a new window, and the click listener set in init shows that window below the button. Until
 * setPopupView is called, a click does nothing.
 */
package com.dormeza.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 下拉选择按钮: a click opens the view given by setPopupView in a PopupWindow below the button.
 */
public class PopupButton extends Button {

    private PopupWindow popupWindow;

    public PopupButton(Context context) {
        super(context);
        init();
    }

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the window is already showing is ignored rather than reopening it.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(PopupButton.this);
                }
            }
        });
    }

    public void setPopupView(View view) {
        // Any shown window is dismissed before it is replaced, so the old one is not left on
        // screen.
        hidePopup();
        // The window is full width and content height, and it is focusable so it takes touches and
        // key presses.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the window close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
