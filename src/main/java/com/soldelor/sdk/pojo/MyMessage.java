/*
 * An outgoing message built up through setters; Utilities.dispatchMessage turns it into JSON with
 * the shared Gson, whose keys are the field names exactly as written. msgType and cmType go
 * together in pairs, as the field notes give them: "2-1" with "chatp2pt", "2-6" with "chatp2ppi",
 * and "2-2" with "chatp2pm". For media, count is the number of files as text and cpn holds the
 * captions. Fields never set stay null and are left out of the JSON.
 */
package com.soldelor.sdk.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A message as the SDK posts it to the chat server (text, product or media), and as it waits
 * in the queue of unsent messages.
 */
public class MyMessage {

    private String token;
    /**
     * For user id 42 at millis 1000 the id is "A42_1000". Ids of one user differ unless two are
     * made in the same millisecond.
     */
    private String cmi;    // local message id: "A" + user id + "_" + millis
    private String cType;    // chat type, "chatp2p"
    private String cmType;    // "chatp2pt" text, "chatp2ppi" product, "chatp2pm" media
    private String msgType;    // "2-1" text, "2-6" product, "2-2" media
    private String sId;    // sender id
    private String rId;    // receiver id
    /**
     * For business "7" and consumer "42" this is "7_42".
     */
    private String cId;    // conversation id: business id + "_" + consumer id
    private String bId;    // business id
    private String message;
    private String deviceId;
    private String os;    // "2" for Android
    private String sType;
    private String uApp;
    private String cntId;    // context id
    private String mediaType;
    private List<String> cpn;    // captions of the media
    /**
     * Kept as text, for example "3" for three files.
     */
    private String count;    // number of media
    /**
     * The field name, spelled as it is, is the JSON key Gson writes, so renaming it changes the
     * JSON. It has only a getter, so it stays null unless it is filled by deserialization, and a
     * null is left out of the JSON.
     */
    private ArrayList<String> recepient;    // receivers of a broadcast

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCmi() {
        return cmi;
    }

    public void setCmi(String cmi) {
        this.cmi = cmi;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public void setCmType(String cmType) {
        this.cmType = cmType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getrId() {
        return rId;
    }

    public void setrId(String rId) {
        this.rId = rId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public void setuApp(String uApp) {
        this.uApp = uApp;
    }

    public String getCntId() {
        return cntId;
    }

    public void setCntId(String cntId) {
        this.cntId = cntId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public List<String> getCpn() {
        return cpn;
    }

    public void setCpn(List<String> cpn) {
        this.cpn = cpn;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public ArrayList<String> getRecepient() {
        return recepient;
    }
}
