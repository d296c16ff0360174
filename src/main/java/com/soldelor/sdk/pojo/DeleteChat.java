/*
 * Request holder with setters only, read back only through serialization. Which side deletes the
 * chat decides whether consumerId or adminId names the other party; the one not set stays null.
 * Every other field also stays null unless it is set.
 */
package com.soldelor.sdk.pojo;

/**
 * Body of the delete chat call.
 */
public class DeleteChat {

    private String bId;
    private String token;
    private String deviceId;
    private String userId;
    private String cType;
    private String consumerId;    // set when a business deletes a consumer's chat
    private String adminId;    // set when a consumer deletes a chat with a business

    public void setbId(String bId) {
        this.bId = bId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }
}
