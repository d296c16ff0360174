/*
 * Flat holder of one entry in the conversation list: the last message with its id, type and time,
 * the unread count, and the ids, names and pictures of the other party and of the business. Every
 * value is put in one at a time through setters. tStamp here is text ready to show, unlike the
 * long millis in ConversationItem, so the two cannot be compared directly. Message type and
 * direction are the strings "1", "2" or "3" rather than numbers, so compare them with equals.
 * Several fields have only setters and are read back only through serialization, if at all.
 */
package com.soldelor.sdk.pojo;

/**
 * One conversation of the conversation list, read from the local recentChat table.
 */
public class ConversationVO {

    private String cId;
    private String lastMsgId;
    private String lastMsg;
    /**
     * The int default of 0 stands for no unread messages until setCount is called.
     */
    private int count;    // unread messages
    private String endUserId;
    private String tStamp;    // time of the last message, as shown
    private int status;
    private String lmi;
    private String endUserPic;
    private String baseUrl;
    private String endUserName;
    private String msgType;    // "1" text, "2" image, "3" product
    /**
     * Product of the last message, which goes with msgType "3"; null until setPd is called.
     */
    private Product pd;
    private String bizId;
    private String ownerId;
    private String bizName;
    private String direction;    // "1" when the consumer started it
    private String bizPic;
    private String adminId;
    private String isBlocked;

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getEndUserId() {
        return endUserId;
    }

    public void setEndUserId(String endUserId) {
        this.endUserId = endUserId;
    }

    public String gettStamp() {
        return tStamp;
    }

    public void settStamp(String tStamp) {
        this.tStamp = tStamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLmi(String lmi) {
        this.lmi = lmi;
    }

    public void setEndUserPic(String endUserPic) {
        this.endUserPic = endUserPic;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getEndUserName() {
        return endUserName;
    }

    public void setEndUserName(String endUserName) {
        this.endUserName = endUserName;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Product getPd() {
        return pd;
    }

    public void setPd(Product pd) {
        this.pd = pd;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setBizPic(String bizPic) {
        this.bizPic = bizPic;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }
}
