package com.calrenor.client.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.client.R;
import com.gc.materialdesign.views.ButtonIcon;

/**
 * A screen's head bar: an undo button with an icon and its word, the title, and a text button on
 * the right.
 */
public class HeadLayout extends RelativeLayout {
	public ButtonIcon mUndoBtn;
	public TextView mNextTextBtn;
	private TextView mUndoText;
	private TextView mTitle;

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.head_layout, this, true);
		mUndoBtn = (ButtonIcon) findViewById(R.id.head_undo_btn);
		mUndoText = (TextView) findViewById(R.id.head_undo_text);
		mTitle = (TextView) findViewById(R.id.head_title);
		mNextTextBtn = (TextView) findViewById(R.id.head_next_text_btn);
	}

	public void setTitle(int undoRes, int titleRes) {
		setTitle(undoRes, titleRes, 0, 0);
	}

	/**
	 * A resource of 0 hides that part. nextIconRes is drawn before the next button's text.
	 */
	public void setTitle(int undoRes, int titleRes, int nextTextRes, int nextIconRes) {
		mUndoText.setText(undoRes != 0 ? getContext().getString(undoRes) : "");
		mTitle.setText(titleRes != 0 ? getContext().getString(titleRes) : "");
		if (nextTextRes != 0) {
			mNextTextBtn.setText(nextTextRes);
			mNextTextBtn.setCompoundDrawablesWithIntrinsicBounds(nextIconRes, 0, 0, 0);
			mNextTextBtn.setVisibility(View.VISIBLE);
		} else {
			mNextTextBtn.setVisibility(View.GONE);
		}
	}
}
