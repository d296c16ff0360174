/*
 * A plain holder of sixteen text fields, all with setters; getters exist for the issue id, service
 * type, comments, ticket number, date and ticket status.
 */
package com.veldania.bean;

/**
 * A support ticket already raised for an order, as the list-issues call returns it; every value is kept as text.
 */
public class SupportTicketsBean {

    private String orderId;
    /**
     * issueId, subIssueId and subSubIssueId hold the issue at each of its three levels.
     */
    private String issueId;
    private String serviceType;
    private String customerComments;
    private String ticketNumber;
    private String ticketChannel;
    /**
     * date and lastModified are kept as the text received; any parsing or formatting is left to
     * the caller.
     */
    private String date;
    private String lastModified;
    /**
     * The customer's name, contact and email are stored with the ticket as received, without
     * checks.
     */
    private String customerName;
    private String customerContact;
    private String customerEmail;
    /**
     * status and ticketStatus are separate fields, each set on its own, and only ticketStatus can
     * be read back.
     */
    private String status;
    private String ticketStatus;
    private String userId;
    private String subIssueId;
    private String subSubIssueId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getCustomerComments() {
        return customerComments;
    }

    public void setCustomerComments(String customerComments) {
        this.customerComments = customerComments;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setTicketChannel(String ticketChannel) {
        this.ticketChannel = ticketChannel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSubIssueId(String subIssueId) {
        this.subIssueId = subIssueId;
    }

    public void setSubSubIssueId(String subSubIssueId) {
        this.subSubIssueId = subSubIssueId;
    }
}
