/*
 * Carries a recorder's answer to a login. The channel count is not stored but taken from the
 * length of the per-channel ability array, so ability lookups and online checks agree on which
 * channels exist. Only the firmware version can change after construction.
 */
package com.calrenor.client.db;

/**
 * What a recorder answers to a login: its channels, their abilities and the user's rights.
 */
public class LoginRsp {
	/**
	 * Distinct bits, so several fit in one ability value: flood light plus fisheye is 1 | 4 = 5.
	 */
	public static final int ABILITY_FLOOD_LIGHT = 1;
	public static final int ABILITY_AUDIO_ALARM = 2;
	public static final int ABILITY_FISHEYE = 4;

	private int analogChNum;
	private int pushType;
	private byte[] macAddr;
	private int dualtalkShowTag;
	private int[] channelAbility;
	private int userRight;
	private boolean relay;
	private String firmwareVersion;

	public LoginRsp(int analogChNum, int pushType, byte[] macAddr, int dualtalkShowTag,
			int[] channelAbility, int userRight, boolean relay, String firmwareVersion) {
		this.analogChNum = analogChNum;
		this.pushType = pushType;
		this.macAddr = macAddr;
		this.dualtalkShowTag = dualtalkShowTag;
		// The array passed in is kept, not copied.
		this.channelAbility = channelAbility;
		this.userRight = userRight;
		this.relay = relay;
		this.firmwareVersion = firmwareVersion;
	}

	public int getAnalogChNum() {
		return analogChNum;
	}

	public int getPushType() {
		return pushType;
	}

	public byte[] getMacAddr() {
		return macAddr;
	}

	public int getDualtalkShowTag() {
		return dualtalkShowTag;
	}

	public int getChannelNum() {
		// The ability array must be non-null, as its length is the count.
		return channelAbility.length;
	}

	/**
	 * 0 for a channel the recorder does not have.
	 */
	public int getChannelAbility(int channel) {
		// With 4 channels, channel 4 or -1 gives 0, the same value as a channel with no abilities.
		return channel >= 0 && channel < channelAbility.length ? channelAbility[channel] : 0;
	}

	public int getUserRight() {
		return userRight;
	}

	public boolean isRelay() {
		return relay;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
}
