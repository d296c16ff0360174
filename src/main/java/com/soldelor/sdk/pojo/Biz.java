/*
 * Holds a business's id, name and picture url. It is Serializable, so it can be written with Java
 * serialization inside an object that holds it. The picture url has no setter.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;

/**
 * The business a chat belongs to, as the chat server sends it inside a Chat ("biz").
 */
public class Biz implements Serializable {

    private String bId;    // business id
    private String n;    // business name
    private String bimg;    // business picture url

    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getBimg() {
        return bimg;
    }
}
