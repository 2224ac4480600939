/*
 * STAND-IN for the ButtonIcon view of the MaterialDesign library, which no package registry
 * serves: a clickable view that shows one icon (android:src) and hands it out through getIcon(),
 * with the layout's word (android:text) under it.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonIcon extends LinearLayout {
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private ImageView icon;

	public ButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		icon = new ImageView(context);
		int src = attrs.getAttributeResourceValue(ANDROID, "src", 0);
		if (src != 0) {
			icon.setImageResource(src);
		}
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		int text = attrs.getAttributeResourceValue(ANDROID, "text", 0);
		if (text != 0) {
			setOrientation(VERTICAL);
			TextView word = new TextView(context);
			word.setText(text);
			word.setTextColor(Color.WHITE);
			word.setTextSize(10);
			word.setSingleLine();
			addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public ImageView getIcon() {
		return icon;
	}
}
