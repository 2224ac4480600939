/*
 * Inflates the PTZ buttons into a vertical panel and turns a click on one of them into a command
 * number for the live windows' manager. The manager is not set by the constructor:
 * setLiveVideoViewerManager must supply it before any button is clicked.
 */
package com.calrenor.client.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrenor.client.R;
import com.calrenor.client.hd.mediamanager.PlayVideoViewerManager;

/**
 * The PTZ panel: its direction and zoom buttons move the current window's camera.
 */
public class PTZToolLayout extends LinearLayout implements View.OnClickListener {
    /**
     * In the order of the recorder's PTZ commands (SCDevice.ptzControl).
     */
    private static final int[] BUTTON_IDS = {R.id.ptz_left, R.id.ptz_right, R.id.ptz_up, R.id.ptz_down,
            R.id.ptz_zoom_out, R.id.ptz_zoom_in};
    /**
     * Receives every command. It is set from outside, not by the constructor.
     */
    private PlayVideoViewerManager mLiveVideoViewerManager;

    public PTZToolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's buttons inside this view, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.ptz_tool_layout, this, true);
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setLiveVideoViewerManager(PlayVideoViewerManager manager) {
        mLiveVideoViewerManager = manager;
    }

    @Override
    public void onClick(View v) {
        // The command is the button's index in BUTTON_IDS. For example, a click on ptz_up (index
        // 2) sends command 2, and ptz_zoom_in (index 5) sends command 5.
        for (int command = 0; command < BUTTON_IDS.length; command++) {
            if (BUTTON_IDS[command] == v.getId()) {
                mLiveVideoViewerManager.ptzControl(command);
            }
        }
    }
}
