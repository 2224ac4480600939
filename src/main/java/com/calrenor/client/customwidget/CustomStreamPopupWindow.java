package com.calrenor.client.customwidget;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup for custom stream settings, shown large: half the screen, centred.
 */
public class CustomStreamPopupWindow extends PopupWindow {

    public void showLargePopupWindow(View anchor) {
        View root = anchor.getRootView();
        setWidth(root.getWidth() / 2);
        setHeight(root.getHeight() / 2);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
