/*
 * One unit of work in Initiator's queue: the MyMessage to post, the local paths and captions of
 * its files, and the url they go to. msgType has a setter but no getter.
 */
package com.soldelor.sdk.pojo;

import java.util.List;

/**
 * A media message waiting for upload: the message, its local files and captions, and the url
 * to post them to.
 */
public class MediaData {

    private MyMessage message;
    private List<String> uris;    // local paths
    private List<String> cpn;    // captions
    private String msgType;
    private String url;    // media post url

    public MyMessage getMessage() {
        return message;
    }

    public void setMessage(MyMessage message) {
        this.message = message;
    }

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }

    public List<String> getCpn() {
        return cpn;
    }

    public void setCpn(List<String> cpn) {
        this.cpn = cpn;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The first local path, or null when there is none.
     */
    public String getUri() {
        // Checks for null before isEmpty, so an unset list and an empty one both give null. For
        // uris ["/a.jpg", "/b.jpg"] it gives "/a.jpg".
        return uris == null || uris.isEmpty() ? null : uris.get(0);
    }
}
