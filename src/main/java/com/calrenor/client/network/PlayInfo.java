package com.calrenor.client.network;

/**
 * Login statuses that the recorder reports.
 */
public enum PlayInfo {
	NetMsgLoginSuccess(1), NetMsgLoginFail(2), NetMsgUserOrPasswdErr(3);

	private final int value;

	PlayInfo(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
