/*
 * Holds the settings of one content block as plain strings, plus two nested id/value objects for
 * its display type and its view-more target. All of these are read and written through getters and
 * setters. An instance is built either with the no-argument constructor followed by setters, or
 * with the Parcel constructor, which reads one Bundle and copies each keyed entry into a field.
 * The nested types are non-static inner classes, so each one can only be created through an
 * enclosing NewHomeBean instance.
 */
package com.veldania.bean;

import android.os.Bundle;
import android.os.Parcel;

public class NewHomeBean {

    /**
     * Every field starts null and changes only through its setter or the Parcel constructor;
     * nothing here checks a value or supplies a default.
     */
    private String id;
    private String title;
    private String object_type;
    private String object_id;
    private String source;
    private String header_logo;
    private String header_text;
    private String sub_header_text;
    private String view_more_text;
    private String additional_text;
    private String position;
    private String status;
    private String timestamp;
    private String group_time_based;
    private String time_based_banner_position;
    private String campaign_group;
    private String campaign_id;
    private String header_html;
    /**
     * Holds both an id and a value, inherited from the Data base class.
     */
    private DisplayType display_type;
    private ViewMoreDestination view_more_destination;
    /**
     * The Parcel constructor does not read api_url or api_params, so a bean rebuilt from a Parcel
     * leaves both null.
     */
    private String api_url;
    private String api_params;

    public NewHomeBean() {
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getApi_params() {
        return api_params;
    }

    public void setApi_params(String api_params) {
        this.api_params = api_params;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getHeader_logo() {
        return header_logo;
    }

    public void setHeader_logo(String header_logo) {
        this.header_logo = header_logo;
    }

    public String getHeader_text() {
        return header_text;
    }

    public void setHeader_text(String header_text) {
        this.header_text = header_text;
    }

    public String getSub_header_text() {
        return sub_header_text;
    }

    public void setSub_header_text(String sub_header_text) {
        this.sub_header_text = sub_header_text;
    }

    public String getView_more_text() {
        return view_more_text;
    }

    public void setView_more_text(String view_more_text) {
        this.view_more_text = view_more_text;
    }

    public String getAdditional_text() {
        return additional_text;
    }

    public void setAdditional_text(String additional_text) {
        this.additional_text = additional_text;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getGroup_time_based() {
        return group_time_based;
    }

    public void setGroup_time_based(String group_time_based) {
        this.group_time_based = group_time_based;
    }

    public String getTime_based_banner_position() {
        return time_based_banner_position;
    }

    public void setTime_based_banner_position(String time_based_banner_position) {
        this.time_based_banner_position = time_based_banner_position;
    }

    public String getCampaign_group() {
        return campaign_group;
    }

    public void setCampaign_group(String campaign_group) {
        this.campaign_group = campaign_group;
    }

    public String getCampaign_id() {
        return campaign_id;
    }

    public void setCampaign_id(String campaign_id) {
        this.campaign_id = campaign_id;
    }

    public DisplayType getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(DisplayType display_type) {
        this.display_type = display_type;
    }

    public ViewMoreDestination getView_more_destination() {
        return view_more_destination;
    }

    public void setView_more_destination(ViewMoreDestination view_more_destination) {
        this.view_more_destination = view_more_destination;
    }

    public String getHeader_html() {
        return header_html;
    }

    public void setHeader_html(String header_html) {
        this.header_html = header_html;
    }


    /**
     * Base id/value pair shared by DisplayType and ViewMoreDestination; because it is an inner
     * class, outside code needs an instance to build one, as in bean.new DisplayType("1", "x").
     */
    class Data {
        private String id;
        private String value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Data() {
        }

        public Data(String id, String value) {
            this.id = id;
            this.value = value;
        }

        /**
         * Reads id first and value second, each through its setter, so whatever wrote the Parcel
         * must have written those two strings in that order.
         */
        protected Data(Parcel in) {
            setId(in.readString());
            setValue(in.readString());
        }

    }

    public int describeContents() {
        return this.hashCode();
    }


    /**
     * Adds no state to Data and only gives the display-type pair a type of its own.
     */
    public class DisplayType extends Data {
        public DisplayType() {
        }

        public DisplayType(String id, String value) {
            super(id, value);
        }
    }

    /**
     * Extends the id/value pair with three strings that describe the view-more target; these
     * fields are package-visible as well as having accessors.
     */
    public class ViewMoreDestination extends Data {

        String destination_object_id;
        String destination_seo_url;
        String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDestination_seo_url() {
            return destination_seo_url;
        }

        public void setDestination_seo_url(String destination_seo_url) {
            this.destination_seo_url = destination_seo_url;
        }

        public String getDestination_object_id() {
            return destination_object_id;
        }

        public void setDestination_object_id(String destination_object_id) {
            this.destination_object_id = destination_object_id;
        }

        public ViewMoreDestination() {
        }

        /**
         * The arguments run id, value, object id, type, seo url, which differs from the field
         * order, so positional callers must follow this signature; id and value go to Data and the
         * other three go through setters.
         */
        public ViewMoreDestination(String id, String value, String destination_object_id, String type, String destination_seo_url) {
            super(id, value);
            setDestination_object_id(destination_object_id);
            setType(type);
            setDestination_seo_url(destination_seo_url);
        }


    }

    /**
     * Reads a single Bundle and looks up each field by key, so key order does not matter but each
     * key must match the writer's spelling exactly; a key missing from the Bundle leaves its field
     * null.
     */
    protected NewHomeBean(Parcel in) {
        Bundle dataBundle = in.readBundle();
        setId(dataBundle.getString("Id"));
        setTitle(dataBundle.getString("Title"));
        setObject_type(dataBundle.getString("ObjectType"));
        setObject_id(dataBundle.getString("ObjectId"));
        setSource(dataBundle.getString("Source"));
        setHeader_logo(dataBundle.getString("HeaderLogo"));
        setHeader_text(dataBundle.getString("HeaderText"));
        setSub_header_text(dataBundle.getString("SubHeaderText"));
        setView_more_text(dataBundle.getString("ViewMoreText"));
        setAdditional_text(dataBundle.getString("AdditionalText"));
        setPosition(dataBundle.getString("Position"));
        setStatus(dataBundle.getString("Status"));
        // The key is spelled "TimeStamp" with a capital S, unlike the field name.
        setTimestamp(dataBundle.getString("TimeStamp"));
        setGroup_time_based(dataBundle.getString("GroupTimeBased"));
        setTime_based_banner_position(dataBundle.getString("TimeBasedBannerPosition"));
        setCampaign_group(dataBundle.getString("CampaignGroup"));
        setCampaign_id(dataBundle.getString("CampaignId"));
        setHeader_html(dataBundle.getString("HeaderHtml"));
        // The two nested objects are fetched as Parcelables and assigned directly, bypassing their
        // setters.
        display_type = dataBundle.getParcelable("DisplayType");
        view_more_destination = dataBundle.getParcelable("ViewMoreDestination");
    }

}
