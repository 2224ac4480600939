/*
 * Gives the pad's setting panels a shared LinearLayout base with a helper that shows a string
 * resource as a custom toast.
 */
package com.calrenor.client.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calrenor.client.customwidget.CustomToast;

/**
 * Base of the pad's setting panels.
 */
public class BaseLinearLayout extends LinearLayout {
	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showToast(Context context, int resId) {
		CustomToast.makeText(context, resId, 2000, 0).show();
	}
}
