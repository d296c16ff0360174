/*
 * A plain pair of strings with a getter and a setter each, and no checks.
 */
package com.veldania.bean;

/**
 * One answer option of a C2B question: the key sent back and the value shown.
 */
public class QuestionForm {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
