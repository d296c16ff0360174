package com.soldelor.sdk.pojo;

import java.io.Serializable;

/**
 * The receiving user of a Chat ("r"), as the chat server sends it.
 */
public class Receiver implements Serializable {

    private String id;    // user id
    private String n;    // display name
    private String uimg;    // picture url
    private String mBUrl;    // media base url

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getUimg() {
        return uimg;
    }

    public String getmBUrl() {
        return mBUrl;
    }

    public void setmBUrl(String mBUrl) {
        this.mBUrl = mBUrl;
    }
}
