/*
 * Holds one recorder's connection settings as given to the constructor; afterwards only the
 * password, the push flag and the login response change. The login response is the live part:
 * DevicesManager sets it when a login succeeds and clears it on failure or logout, and isLogined
 * and the online checks read it.
 */
package com.calrenor.client.db;

/**
 * A recorder as the database stores it, with its login state.
 */
public class EyeHomeDevice {
	private int dvrId;
	private String deviceName;
	private String ip;
	private int port;
	private String user;
	private String password;
	private int channelNum;
	private int deviceType;
	private String ddnsid;
	private boolean useDDNSid;
	private int p2pType;
	private String pushId;
	private boolean usedPush;
	private String loginLogName;
	/**
	 * Volatile because the thread delivering login events writes it while the UI thread reads it,
	 * and each read sees the latest reference; null means logged out.
	 */
	private volatile LoginRsp loginRsp;

	public EyeHomeDevice(int dvrId, String deviceName, String ip, int port, String user, String password,
			int channelNum, int deviceType, String ddnsid, boolean useDDNSid, int p2pType, String pushId,
			boolean usedPush, String loginLogName) {
		this.dvrId = dvrId;
		this.deviceName = deviceName;
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.password = password;
		this.channelNum = channelNum;
		this.deviceType = deviceType;
		this.ddnsid = ddnsid;
		this.useDDNSid = useDDNSid;
		this.p2pType = p2pType;
		this.pushId = pushId;
		this.usedPush = usedPush;
		this.loginLogName = loginLogName;
	}

	public int getDvrId() {
		return dvrId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The count stored with the device; online checks use the count in the login response instead.
	 */
	public int getChannelNum() {
		return channelNum;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getDdnsid() {
		return ddnsid;
	}

	public boolean isUseDDNSid() {
		return useDDNSid;
	}

	public int getP2pType() {
		return p2pType;
	}

	public String getPushId() {
		return pushId;
	}

	public boolean isUsedPush() {
		return usedPush;
	}

	public void setUsedPush(boolean usedPush) {
		this.usedPush = usedPush;
	}

	public String getLoginLogName() {
		return loginLogName;
	}

	/**
	 * Logged in while the recorder's login response is held.
	 */
	public boolean isLogined() {
		return loginRsp != null;
	}

	/**
	 * Null while logged out.
	 */
	public LoginRsp getLoginRsp() {
		return loginRsp;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
	}
}
