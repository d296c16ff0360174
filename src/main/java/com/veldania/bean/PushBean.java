/*
 * Holds the fields of a push notification payload (message, title, target object, URL and
 * campaign-tracking values) and lets it pass between Android components as a Parcelable. The
 * Parcel constructor reads fourteen strings through the setters in the same order that
 * writeToParcel writes them through the getters. CREATOR is the hook Android uses to rebuild
 * instances from that stream. A new field must be written and read at the same position in both
 * methods, or every later value lands in the wrong field.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class  PushBean implements Parcelable {

    private String mcid;
    private String message;
    private String object_id;
    private String object_type;
    /**
     * Backs the setTittle/getTittle pair, so parceling reaches this field only through those
     * names.
     */
    private String titleObject;
    private String url;
    private String utm_source;

    private String utm_campaign;
    private String utm_medium;
    private String pushEmail;
    private String icid;
    private String utm_content;
    private String featureType;
    private String utmTerm;

    public String getUtmTerm() {
        return utmTerm;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public String getUtm_content() {
        return utm_content;
    }

    public void setUtm_content(String utm_content) {
        this.utm_content = utm_content;
    }

    public String getPushEmail() {
        return pushEmail;
    }

    public void setPushEmail(String pushEmail) {
        this.pushEmail = pushEmail;
    }

    public String getIcid() {
        return icid;
    }

    public void setIcid(String icid) {
        this.icid = icid;
    }

    public String getMcid() {
        return mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setObjectType(String object_type) {
        this.object_type = object_type;
    }

    public String getObjectType() {
        return object_type;
    }

    public void setObjectId(String object_id) {
        this.object_id = object_id;
    }

    public String getObjectId() {
        return object_id;
    }

    public void setTittle(String tittle) {
        this.titleObject = tittle;
    }

    public String getTittle() {
        return titleObject;
    }

    /**
     * Stores into url. In the Parcel stream this value is thirteenth, after utmTerm, not in
     * declaration order.
     */
    public void setURL(String URL) {
        this.url = URL;
    }

    public String getURL() {
        return url;
    }


    public String getUtm_medium() {
        return utm_medium;
    }

    public void setUtm_medium(String utm_medium) {
        this.utm_medium = utm_medium;
    }

    public String getUtm_campaign() {
        return utm_campaign;
    }

    public void setUtm_campaign(String utm_campaign) {
        this.utm_campaign = utm_campaign;
    }

    public String getUtm_source() {
        return utm_source;
    }

    public void setUtm_source(String utm_source) {
        this.utm_source = utm_source;
    }

    /**
     * Leaves every field null until setters run. Parcel.writeString accepts null and readString
     * returns it as null, so unset fields survive a round trip as null.
     */
    public PushBean() {

    }

    /**
     * Binds values to fields by their sequence, not by name. Swapping two reads, for example
     * message and mcid, would silently put the message text into mcid.
     */
    protected PushBean(Parcel in) {
        setMcid(in.readString());
        setMessage(in.readString());
        setObjectId(in.readString());
        setObjectType(in.readString());
        setTittle(in.readString());
        setUtm_source(in.readString());
        setUtm_campaign(in.readString());
        setUtm_medium(in.readString());
        setIcid(in.readString());
        setPushEmail(in.readString());
        setFeatureType(in.readString());
        setUtmTerm(in.readString());
        setURL(in.readString());
        setUtm_content(in.readString());
    }

    /**
     * The flags argument is ignored. The order here must match the Parcel constructor one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMcid());
        dest.writeString(getMessage());
        dest.writeString(getObjectId());
        dest.writeString(getObjectType());
        dest.writeString(getTittle());
        dest.writeString(getUtm_source());
        dest.writeString(getUtm_campaign());
        dest.writeString(getUtm_medium());
        dest.writeString(getIcid());
        dest.writeString(getPushEmail());
        dest.writeString(getFeatureType());
        dest.writeString(getUtmTerm());
        dest.writeString(getURL());
        dest.writeString(getUtm_content());
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this through its public static name CREATOR. newArray returns an array of the
     * given size filled with nulls.
     */
    public static final Creator<PushBean> CREATOR = new Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel in) {
            return new PushBean(in);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };


}
