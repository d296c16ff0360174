/*
 * Write-only holder with setters and no getters, so its values are read back only by
 * serialization, which takes its keys from the field names as written. Fields that are never set
 * stay null.
 */
package com.soldelor.sdk.pojo;

/**
 * Body of the call that finds the representative of a business.
 */
public class ChatInitiate {

    private String deviceId;
    private String token;
    private String uId;
    private String bId;    // business id
    private String userId;
    private String wlc;    // welcome flag
    private String rId;    // representative wanted, or null
    private String appId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWlc(String wlc) {
        this.wlc = wlc;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
