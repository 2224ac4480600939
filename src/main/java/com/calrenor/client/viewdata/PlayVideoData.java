package com.calrenor.client.viewdata;

/**
 * What one live window plays: the device and channel, the stream type, the stream's flag (the id
 * it was opened with) and the window's play state, with its fisheye modes.
 */
public class PlayVideoData {
    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;

    private int dvrId = -1;
    private String deviceName;
    private int channel = -1;
    private int streamType;
    private int flag;
    private int state = STATE_IDLE;
    private boolean isRelay;
    private boolean isRelayPause;
    private boolean isRecording;
    private int installationMode;
    private int disPlayMode;
    private boolean isFishEye;
    private boolean isCruise;

    /**
     * Gives the window a channel to open; the stream is not open yet.
     */
    public void setChannel(int dvrId, String deviceName, int channel, int streamType) {
        this.dvrId = dvrId;
        this.deviceName = deviceName;
        this.channel = channel;
        this.streamType = streamType;
        this.state = STATE_CONNECTING;
        this.isRelayPause = false;
    }

    /**
     * Back to an empty window.
     */
    public void clear() {
        dvrId = -1;
        deviceName = null;
        channel = -1;
        state = STATE_IDLE;
        isRelay = false;
        isRelayPause = false;
        isRecording = false;
        installationMode = 0;
        disPlayMode = 0;
        isFishEye = false;
        isCruise = false;
    }

    public int getDvrId() {
        return dvrId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getChannel() {
        return channel;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A channel is assigned, whether it plays, connects or is paused.
     */
    public boolean isUsed() {
        return state != STATE_IDLE;
    }

    public boolean isPlayed() {
        return state == STATE_PLAYING;
    }

    public boolean isStop() {
        return state != STATE_PLAYING;
    }

    public boolean isPause() {
        return state == STATE_PAUSE;
    }

    public boolean isRelay() {
        return isRelay;
    }

    public void setRelay(boolean relay) {
        isRelay = relay;
    }

    /**
     * Paused because the relay time ran out; its refresh button plays it again.
     */
    public boolean isRelayPause() {
        return isRelayPause;
    }

    public void setRelayPause(boolean relayPause) {
        isRelayPause = relayPause;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public int getInstallationMode() {
        return installationMode;
    }

    public void setInstallationMode(int installationMode) {
        this.installationMode = installationMode;
    }

    public int getDisPlayMode() {
        return disPlayMode;
    }

    public void setDisPlayMode(int disPlayMode) {
        this.disPlayMode = disPlayMode;
    }

    /**
     * The window was in fisheye mode when saved, and enters it again once it plays.
     */
    public boolean isFishEye() {
        return isFishEye;
    }

    public void setFishEye(boolean fishEye) {
        isFishEye = fishEye;
    }

    public boolean isCruise() {
        return isCruise;
    }

    public void setCruise(boolean cruise) {
        isCruise = cruise;
    }
}
