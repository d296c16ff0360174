/*
 * Groups the values a client session needs in one mutable holder: endpoint URLs for text, media,
 * location, user-name updates, representative status and chat deletion, identifiers for the chat,
 * file, target user and business, and nested Consumer, SocketData, Representative, SdkUser and
 * Picture objects. Accessors only read and write fields, with no checks. Unlike Chat it is not
 * Serializable, and the Picture field ties it to the Android graphics classes.
 */
package com.soldelor.sdk.pojo;

import android.graphics.Picture;

public class Data {

    private String lBaseUrl;             // location Base Url
    private String fileId;

    /**
     * Unlike the other fields, mediaBaseUrl has package access, so other classes in
     * com.soldelor.sdk.pojo can read or change it directly without going through the setter.
     */
    String mediaBaseUrl;
    private String mediaMsgUrl;
    private String textMsgUrl;
    private String updateUserNameUrl;

    public String getUpdateUserNameUrl() {
        return updateUserNameUrl;
    }

    public void setUpdateUserNameUrl(String updateUserNameUrl) {
        this.updateUserNameUrl = updateUserNameUrl;
    }

    public String getRepStatusUrl() {
        return repStatusUrl;
    }

    public void setRepStatusUrl(String repStatusUrl) {
        this.repStatusUrl = repStatusUrl;
    }

    private String repStatusUrl;
    private String delChatUrl;

    public String getDelChatUrl() {
        return delChatUrl;
    }

    public void setDelChatUrl(String delChatUrl) {
        this.delChatUrl = delChatUrl;
    }

    public String getTextMsgUrl() {
        return textMsgUrl;
    }

    public void setTextMsgUrl(String textMsgUrl) {
        this.textMsgUrl = textMsgUrl;
    }

    public String getMediaMsgUrl() {
        return mediaMsgUrl;
    }

    public void setMediaMsgUrl(String mediaMsgUrl) {
        this.mediaMsgUrl = mediaMsgUrl;
    }

    public String getMediaBaseUrl() {
        return mediaBaseUrl;
    }

    public void setMediaBaseUrl(String mediaBaseUrl) {
        this.mediaBaseUrl = mediaBaseUrl;
    }



    public String getlBaseUrl() {
        return lBaseUrl;
    }

    public void setlBaseUrl(String lBaseUrl) {
        this.lBaseUrl = lBaseUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    private String toUserId;

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    private String bizName;           // bussiness  Name

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    private String cId; // chat id

    private Consumer consumer;

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }





    public SocketData getSocketData() {
        return socketData;
    }

    public void setSocketData(SocketData socketData) {
        this.socketData = socketData;
    }

    private SocketData socketData;

    public Representative getRepresentative() {
        return representative;
    }

    public void setRepresentative(Representative representative) {
        this.representative = representative;
    }

    private Representative representative;

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    /**
     * Holds an android.graphics.Picture reference, so a Data object can only be built and used
     * where the Android framework classes are available.
     */
    private Picture picture;

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    /**
     * verification is stored as given; nothing in this class compares it with anything.
     */
    private String verification;

    public SdkUser getSdkUser() {
        return sdkUser;
    }

    public void setSdkUser(SdkUser sdkUser) {
        this.sdkUser = sdkUser;
    }

    private SdkUser sdkUser;


    public long getbId() {
        return bId;
    }

    public void setbId(long bId) {
        this.bId = bId;
    }

    /**
     * bId is a primitive long, so an unset value reads as 0 rather than null, unlike every other
     * field here; callers cannot tell an unset id from an id of 0.
     */
    private long bId;
}
