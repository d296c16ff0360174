/*
 * Holds one media attachment: its type, where it lives on the server, its size, duration, caption,
 * local path and status. The full server address is mBUrl followed by mUrl. Size and duration are
 * strings, so parse them before doing arithmetic. The class is Serializable so it can travel
 * inside the mel list of a ConversationItem.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;

/**
 * One media item of a chat ("mel"), and the row the local database keeps for it.
 */
public class Media implements Serializable {

    private String ty;    // mime type
    private String mUrl;    // file id on the server, appended to the media base url
    private String mBUrl;    // media base url
    private String fe;    // file extension
    private String s;    // size
    private String d;    // duration
    private String lPath;    // local path of an item sent from here
    private String caption;
    private int status;

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmBUrl() {
        return mBUrl;
    }

    public void setmBUrl(String mBUrl) {
        this.mBUrl = mBUrl;
    }

    public String getFe() {
        return fe;
    }

    public void setFe(String fe) {
        this.fe = fe;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getlPath() {
        return lPath;
    }

    public void setlPath(String lPath) {
        this.lPath = lPath;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
