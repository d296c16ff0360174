/*
 * Carries one chat packet as a mutable, serializable bean: string identifiers and type codes for
 * the chat, packet, sequence and contact, a timestamp, message info and media URLs, plus nested
 * Biz, Receiver and Sender objects and a list of Media entities. Each field has a plain getter and
 * setter with no validation or conversion, so every value stays exactly as set and any unset
 * reference reads as null.
 */
package com.soldelor.sdk.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field makes previously serialized Chat objects unreadable.
 */
public class Chat implements Serializable {


    /**
     * Serializing a Chat also serializes the Biz, Receiver, Sender and Media objects it
     * references, so each of those must itself be serializable or writeObject throws
     * NotSerializableException.
     */
    private Biz biz;
    private String cId;                //chatId
    private String oId;
    private String pId;                   //packet id
    private String son;  //sequence of 1
    private String sType;
    private String cntId;        //contact Id  //endUser
    /**
     * The timestamp is kept as text; nothing here parses or checks its format.
     */
    private String t;      //timestamp
    private String rs;     //message type
    private List<Media> mel;    // media entity
    private String tid;   // message uuid of client for message acknolegment

    public String getmBUrl() {
        return mBUrl;
    }

    public void setmBUrl(String mBUrl) {
        this.mBUrl = mBUrl;
    }

    private String mBUrl; //media base url

    private List<String> cpn;

    public List<String> getCpn() {
        return cpn;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this Chat; setMel
     * behaves the same way.
     */
    public void setCpn(List<String> cpn) {
        this.cpn = cpn;
    }

    public List<Media> getMel() {
        return mel;
    }

    public void setMel(List<Media> mel) {
        this.mel = mel;
    }

    public String getmInfo() {
        return mInfo;
    }

    public void setmInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    private String mInfo;  // media info url



    public Biz getBiz() {
        return biz;
    }

    public void setBiz(Biz biz) {
        this.biz = biz;
    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }


    public String getEndUserName() {
        return endUserName;
    }

    public void setEndUserName(String endUserName) {
        this.endUserName = endUserName;
    }

    private Receiver r;
    private String id;            //packet type
    private String ty;                //message type
    private Sender s;              // sender details
    private String endUserName;


    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }


    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    /**
     * bizOwnerId is a separate string from the Biz object, and nothing here keeps the two
     * consistent.
     */
    public String getBizOwnerId() {
        return bizOwnerId;
    }

    public void setBizOwnerId(String bizOwnerId) {
        this.bizOwnerId = bizOwnerId;
    }


    private String bizOwnerId;     // owner bussiness id


    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }



    private String cmi;      // chat message  info



    public String getCmi() {
        return cmi;
    }

    public void setCmi(String cmi) {
        this.cmi = cmi;
    }

    public Receiver getR() {
        return r;
    }

    public void setR(Receiver r) {
        this.r = r;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public Sender getS() {
        return s;
    }

    public void setS(Sender s) {
        this.s = s;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }


    public String getSon() {
        return son;
    }

    public void setSon(String son) {
        this.son = son;
    }



    public String getCntId() {
        return cntId;
    }

    public void setCntId(String cntId) {
        this.cntId = cntId;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
}
