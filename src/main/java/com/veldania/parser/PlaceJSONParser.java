package com.veldania.parser;

import com.veldania.bean.SearchAddressBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse place predictions in JSON format
 */
public class PlaceJSONParser {

    // Receives a JSONObject and returns search place list
    public List<SearchAddressBean> parse(JSONObject jObject) {
        JSONArray jPlaces = null;
        try {
            /** Retrieves all the elements in the 'predictions' array */
            jPlaces = jObject.getJSONArray("predictions");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /** Invoking getPlaces with the array of json object where each json object represent a place */
        return getPlaces(jPlaces);
    }

    /**
     * Elements that fail validation, fail to parse or lack a description or place_id are skipped.
     */
    private List<SearchAddressBean> getPlaces(JSONArray jPlaces) {
        List<SearchAddressBean> addressBeanList = new ArrayList<SearchAddressBean>();
        if (jPlaces == null) {
            return addressBeanList;
        }

        for (int i = 0; i < jPlaces.length(); i++) {
            try {
                if (Utils.objectValidator(jPlaces.get(i))) {
                    /** Call getPlace with place JSON object to parse the place */
                    SearchAddressBean bean = getPlace((JSONObject) jPlaces.get(i));
                    if (Utils.objectValidator(bean))
                        addressBeanList.add(bean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return addressBeanList;
    }


    // Parsing the Place JSON object
    private SearchAddressBean getPlace(JSONObject jPlace) {
        /** Initializing variables for formatted address and place id */
        String formattedAddress;
        String placeId;

        try {
            formattedAddress = JsonUtils.getString("description", jPlace);
            placeId = JsonUtils.getString("place_id", jPlace);
            // A place is kept only when both the description and the place_id pass validation.
            if (Utils.objectValidator(formattedAddress) && Utils.objectValidator(placeId)) {
                SearchAddressBean addressBean = new SearchAddressBean();
                addressBean.setAddress(formattedAddress);
                addressBean.setAddressId(placeId);
                return addressBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
