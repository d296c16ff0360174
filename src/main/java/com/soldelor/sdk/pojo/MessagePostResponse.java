/*
 * Getter-only reply holder. code tells whether the message was stored, and errors lists Error
 * entries whose codes, such as "1104", give the reasons.
 */
package com.soldelor.sdk.pojo;

import java.util.List;

/**
 * Reply of the chat server to a posted message or media.
 * "data" carries the stored chat; the SDK reads it with org.json.
 */
public class MessagePostResponse {

    private String code;    // "200" stored, "202" already stored
    private List<Error> errors;

    public String getCode() {
        return code;
    }

    public List<Error> getErrors() {
        return errors;
    }
}
