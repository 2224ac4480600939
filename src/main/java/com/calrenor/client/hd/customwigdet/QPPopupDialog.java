/*
 * One PopupWindow class serves two layouts. With the page-mode layout it wires the four mode
 * buttons, and with any other layout it wires the three stream buttons. A click posts a message to
 * the handler it was given, carrying the chosen views per page or stream index, and then closes
 * the popup. Closing the page-mode popup also posts 158. Each close cancels a pending auto-hide.
 * setModeBtnIconByMode and setBtnTextColorByStreamType colour the chosen button green and the
 * others white.
 */
package com.calrenor.client.hd.customwigdet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrenor.client.R;
import com.calrenor.client.hd.activity.LiveFragment;

/**
 * The live tool bar's popups: page mode (views per page, 141) and stream quality (1122 for the
 * current window, 174 for all windows, as LiveFragment.Allflag says).
 */
public class QPPopupDialog extends PopupWindow implements View.OnClickListener {
    /**
     * MODE_IDS and MODES run in parallel: the button at index i stands for MODES[i] views per
     * page.
     */
    private static final int[] MODE_IDS = {R.id.page_mode_1, R.id.page_mode_4, R.id.page_mode_9, R.id.page_mode_16};
    private static final int[] MODES = {1, 4, 9, 16};
    private static final int[] STREAM_IDS = {R.id.quality_main, R.id.quality_sub, R.id.quality_mobile};
    private static final long AUTO_HIDE_MS = 3000;
    private final Handler mHandler;
    private final boolean isPageMode;
    /**
     * showAutoHideWindow posts this on the content view, and every dismiss removes it, so a timer
     * left from an earlier showing cannot close a popup shown again later.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public QPPopupDialog(Context context, Handler handler, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, null), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mHandler = handler;
        // The layout id alone decides which buttons are wired and whether dismissing sends 158.
        isPageMode = layoutId == R.layout.page_mode_dialog;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xe0303030));
        for (int id : isPageMode ? MODE_IDS : STREAM_IDS) {
            getContentView().findViewById(id).setOnClickListener(this);
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                getContentView().removeCallbacks(mDismissRunnable);
                if (isPageMode) {
                    mHandler.sendMessage(mHandler.obtainMessage(158, 0, 0));
                }
            }
        });
    }

    /**
     * Shows the popup at the anchor, above it when isAbove.
     */
    public void showWindow(View anchor, boolean isAbove) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup is measured with UNSPECIFIED because it is not laid out yet. Moving up by the
        // anchor's height plus the popup's height puts the popup's bottom at the anchor's top. For
        // example, a 48 px anchor and a 200 px popup give yOff -248.
        int yOff = isAbove ? -(anchor.getHeight() + getContentView().getMeasuredHeight()) : 0;
        showAsDropDown(anchor, 0, yOff);
    }

    public void showAutoHideWindow(View anchor, boolean isAbove) {
        showWindow(anchor, isAbove);
        getContentView().postDelayed(mDismissRunnable, AUTO_HIDE_MS);
    }

    private void highlight(int[] ids, int selected) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) getContentView().findViewById(ids[i])).setTextColor(i == selected ? 0xff00c853 : 0xffffffff);
        }
    }

    public void setModeBtnIconByMode(int showViews) {
        // The index stays -1 when showViews is not one of MODES, and highlight then turns every
        // button white.
        int selected = -1;
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == showViews) {
                selected = i;
            }
        }
        highlight(MODE_IDS, selected);
    }

    public void setBtnTextColorByStreamType(int streamType) {
        // streamType is used directly as an index into STREAM_IDS. Any value outside 0 to 2 leaves
        // all three buttons white.
        highlight(STREAM_IDS, streamType);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < MODE_IDS.length; i++) {
            if (MODE_IDS[i] == v.getId()) {
                // arg1 carries the views per page. For example, the page_mode_9 button sends 141
                // with arg1 9.
                mHandler.sendMessage(mHandler.obtainMessage(141, MODES[i], 0));
            }
        }
        for (int i = 0; i < STREAM_IDS.length; i++) {
            if (STREAM_IDS[i] == v.getId()) {
                // arg1 carries the button's index in STREAM_IDS. what is 174 when
                // LiveFragment.Allflag is 2, and 1122 otherwise.
                mHandler.sendMessage(mHandler.obtainMessage(LiveFragment.Allflag == 2 ? 174 : 1122, i, 0));
            }
        }
        // Any click closes the popup. For page mode, the dismiss listener then also sends 158.
        dismiss();
    }
}
