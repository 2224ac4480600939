/*
 * Holds one channel's deterrence values as plain ints with getters and setters. The deterrence
 * screen stores 1 in the mode or switch when that control is turned on, and puts the seek bar's
 * progress, such as 70, into the brightness value.
 */
package com.calrenor.client.viewdata;

import java.io.Serializable;

/**
 * A channel's deterrence settings: flood light mode and brightness, audio alarm switch.
 */
public class PreviewCtrlData implements Serializable {
	private int floodLightMode;
	private int audioAlarmSwitch;
	private int floodLightValue;

	public int getFloodLightMode() {
		return floodLightMode;
	}

	public void setFloodLightMode(int floodLightMode) {
		this.floodLightMode = floodLightMode;
	}

	public int getAudioAlarmSwitch() {
		return audioAlarmSwitch;
	}

	public void setAudioAlarmSwitch(int audioAlarmSwitch) {
		this.audioAlarmSwitch = audioAlarmSwitch;
	}

	public int getFloodLightValue() {
		return floodLightValue;
	}

	public void setFloodLightValue(int floodLightValue) {
		this.floodLightValue = floodLightValue;
	}
}
