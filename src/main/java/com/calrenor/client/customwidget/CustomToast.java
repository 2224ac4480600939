package com.calrenor.client.customwidget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast shown for the given milliseconds (at most a long toast), at the bottom or, with a
 * non-zero gravity, there.
 */
public class CustomToast {
	public static Toast makeText(Context context, int resId, int duration, int gravity) {
		Toast toast = Toast.makeText(context, resId, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (gravity != 0) {
			toast.setGravity(gravity, 0, 0);
		}
		return toast;
	}
}
