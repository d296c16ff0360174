package com.soldelor.sdk.pojo;

import java.util.List;

/**
 * Reply of the chat server's rest calls (registration, representative, delete chat).
 */
public class ServerResponse {

    private String code;    // "200" on success
    private Data data;
    private List<Errors> errors;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public List<Errors> getErrors() {
        return errors;
    }
}
