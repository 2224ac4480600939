package com.calrenor.client.customwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings screens.
 */
public class Switch extends android.widget.Switch {
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
