/*
 * Holds an issue id and a name; the id can be read back through its getter, and the name only
 * through toString.
 */
package com.veldania.bean;

/**
 * A customer support issue type (top level, sub or child issue) offered in the issue spinners.
 */
public class SupportIssueBean {

    private String issueId;
    private String name;

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The spinners show the issue by its name, and the selection listeners compare this text.
     */
    @Override
    public String toString() {
        // Returns null until setName has been called.
        return name;
    }
}
