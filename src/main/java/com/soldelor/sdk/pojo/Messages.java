/*
 * Holds the fields of a client message about the device and session: app version, push identifier,
 * device maker, name, type and unique id, the auth token, user id, message type, and values for
 * the last message, lastGId and the buddy timestamp. Every field is a String with a plain getter
 * and setter, and each one reads as null until set.
 */
package com.soldelor.sdk.pojo;

public class Messages {




    /**
     * Only the default constructor exists, so a caller fills the object field by field through the
     * setters before sending or reading it.
     */
    private String version;
    private String pushIdentifier;
    private String deviceMan;
    private String lastGId;

    public String getLtBuddyTs() {
        return ltBuddyTs;
    }

    public void setLtBuddyTs(String ltBuddyTs) {
        this.ltBuddyTs = ltBuddyTs;
    }

    private String ltBuddyTs;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceMan() {
        return deviceMan;
    }

    public void setDeviceMan(String deviceMan) {
        this.deviceMan = deviceMan;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLastGId() {
        return lastGId;
    }

    public void setLastGId(String lastGId) {
        this.lastGId = lastGId;
    }



    private String deviceName;

    /**
     * Stores the value without trimming or checking it; the matching getter sits further down,
     * next to getDeviceType.
     */
    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getPushIdentifier() {
        return pushIdentifier;
    }

    public void setPushIdentifier(String pushIdentifier) {
        this.pushIdentifier = pushIdentifier;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String authToken;
    private String lastMsgId;

    private String deviceType;

    private String deviceUniqueId;

    private String messageType;

    private String userId;

}
