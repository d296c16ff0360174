package com.soldelor.sdk.pojo;

/**
 * Address of the chat socket, handed out by the registration reply ("socketData").
 */
public class SocketData {

    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
