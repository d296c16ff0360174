package com.veldania.bean;

/**
 * A support ticket already raised for an order, as the list-issues call returns it; every value is kept as text.
 */
public class SupportTicketsBean {

    private String orderId;
    private String issueId;
    private String serviceType;
    private String customerComments;
    private String ticketNumber;
    private String ticketChannel;
    private String date;
    private String lastModified;
    private String customerName;
    private String customerContact;
    private String customerEmail;
    private String status;
    private String ticketStatus;
    private String userId;
    private String subIssueId;
    private String subSubIssueId;

    public String getOrderId() {
        return orderId;
    }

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

    public String getTicketChannel() {
        return ticketChannel;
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

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerContact() {
        return customerContact;
    }

    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getStatus() {
        return status;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubIssueId() {
        return subIssueId;
    }

    public void setSubIssueId(String subIssueId) {
        this.subIssueId = subIssueId;
    }

    public String getSubSubIssueId() {
        return subSubIssueId;
    }

    public void setSubSubIssueId(String subSubIssueId) {
        this.subSubIssueId = subSubIssueId;
    }
}
