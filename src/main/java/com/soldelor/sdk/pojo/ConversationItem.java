/*
 * Carries one chat message's ids, sender, text, time, delivery status and optional product or
 * media list. compareTo orders items by tStamp alone, so Collections.sort on a list puts the
 * oldest first, and items with the same time keep their relative order because that sort is
 * stable. The class is Serializable, so Java serialization also needs Product and each Media in
 * mel to be Serializable; Media is.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * One message of a conversation as the chat screen shows it: read from the local database, or
 * handed to the observers of CallBackCenter when a message is sent or arrives.
 */
public class ConversationItem implements Serializable, Comparable<ConversationItem> {

    private String msgId;    // server message id
    private String localMsgId;    // cmi of the message
    private String cId;
    private String srcId;    // sender id
    private String msgType;
    private String message;
    private long tStamp;    // millis
    /**
     * A new item starts at 0, the waiting state, until setStatus changes it.
     */
    private int status;    // -1 received, 0 waiting, 1 sent, 2 delivered
    private String minfo;
    private String bid;
    private String bizName;
    private String userName;    // sender name
    private String sType;
    private Product pd;    // product of a "2-6" message
    private List<Media> mel;    // media of a "2-2" message
    private int count;    // conversations with unread messages

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setLocalMsgId(String localMsgId) {
        this.localMsgId = localMsgId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long gettStamp() {
        return tStamp;
    }

    public void settStamp(long tStamp) {
        this.tStamp = tStamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMinfo() {
        return minfo;
    }

    public void setMinfo(String minfo) {
        this.minfo = minfo;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public Product getPd() {
        return pd;
    }

    public void setPd(Product pd) {
        this.pd = pd;
    }

    /**
     * Null until setMel is called; nothing here turns it into an empty list, so check for null
     * before iterating.
     */
    public List<Media> getMel() {
        return mel;
    }

    public void setMel(List<Media> mel) {
        this.mel = mel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Oldest first.
     */
    @Override
    public int compareTo(ConversationItem another) {
        // Compares explicitly instead of returning the difference cast to int. A gap of more than
        // 2^31 ms, about 24.8 days, would overflow that cast and flip the sign.
        return tStamp < another.tStamp ? -1 : (tStamp == another.tStamp ? 0 : 1);
    }
}
