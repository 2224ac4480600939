/*
 * Wraps a Dialog built from the alert_dialog layout. builder must be called first, because it
 * inflates the view and creates the dialog that every setter and show use. The setters return
 * this, so calls chain, for example new
 * AlertDialog(ctx).builder().setTitle(t).setMsg(id).setPositiveButton(id, l).show().
 */
package com.calrenor.client.customwidget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calrenor.client.R;

/**
 * A question with a title, a message and two buttons; a button runs its listener, then closes the
 * dialog. builder() makes the dialog, the setters fill it.
 */
public class AlertDialog {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        // The null root is used because the view becomes the dialog's content rather than part of
        // another layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        mTitle = (TextView) view.findViewById(R.id.alert_dialog_title);
        mMsg = (TextView) view.findViewById(R.id.alert_dialog_msg);
        mPositiveButton = (Button) view.findViewById(R.id.alert_dialog_positive);
        mNegativeButton = (Button) view.findViewById(R.id.alert_dialog_negative);
        mDialog = new Dialog(mContext);
        // The title bar is removed before setContentView; the title comes from the layout's own
        // text view.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(int resId) {
        mMsg.setText(resId);
        return this;
    }

    private AlertDialog setButton(Button button, int resId, final View.OnClickListener listener) {
        button.setText(resId);
        // Each call replaces any listener set on that button before.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener gives a button that only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dialog closes after the listener returns, whatever the listener did.
                mDialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setButton(mPositiveButton, resId, listener);
    }

    public AlertDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setButton(mNegativeButton, resId, listener);
    }

    public AlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
