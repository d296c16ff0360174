/*
 * Holds one suggestion's id, name and value; Gson fills name from the JSON key "label".
 */
package com.veldania.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Search suggestion query suggestion detail.
 */
public class SearchSuggestionItemDetail {
    public String id;
    @SerializedName("label")
    public String name;
    public String value;

    /**
     * Returns name alone, so anything that shows the object through toString shows the label text,
     * or null if none was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
