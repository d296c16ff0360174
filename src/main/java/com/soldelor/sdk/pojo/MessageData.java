/*
 * Read-only packet holder with getters only. dtc is an Integer, so a packet without it reads as
 * null rather than 0, which would look like the code for new messages.
 */
package com.soldelor.sdk.pojo;

/**
 * One packet the chat server sends over the socket. "dtc" tells what it carries: 0 the server has
 * messages after the last one the client holds, 1 a status ("s"), 2 a chat message ("c"), 4 the
 * delivery of a message ("c" with its id and conversation id).
 */
public class MessageData {

    private Integer dtc;
    private Status s;
    private Chat c;

    public Integer getDtc() {
        return dtc;
    }

    public Status getS() {
        return s;
    }

    public Chat getC() {
        return c;
    }

    /**
     * Status of a dtc 1 packet: a code ("200" when the socket is authenticated) and its text.
     */
    public static class Status {

        /**
         * The code is a string, so test for "200" with equals.
         */
        private String c;
        private String msg;

        public String getC() {
            return c;
        }

        public String getMsg() {
            return msg;
        }
    }
}
