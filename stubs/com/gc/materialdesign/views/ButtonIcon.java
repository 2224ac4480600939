/*
 * STAND-IN for the ButtonIcon view of the MaterialDesign library, which no package registry
 * serves: a clickable view that shows one icon (android:src) and hands it out through getIcon().
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ButtonIcon extends LinearLayout {
	private ImageView icon;

	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		icon = new ImageView(context);
		if (attrs != null) {
			int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
			if (src != 0) {
				icon.setImageResource(src);
			}
		}
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getIcon() {
		return icon;
	}
}
