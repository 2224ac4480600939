/*
 * Holds one channel row of the device list: the owning device's name, the channel number and the
 * shown channel name, all fixed in the constructor.
 */
package com.calrenor.client.viewdata;

/**
 * One channel of a device in the device list.
 */
public class ChildInfo {
	private String deviceName;
	private int channel;
	private String channelName;

	public ChildInfo(String deviceName, int channel, String channelName) {
		this.deviceName = deviceName;
		this.channel = channel;
		this.channelName = channelName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getChannel() {
		return channel;
	}

	public String getChannelName() {
		return channelName;
	}
}
