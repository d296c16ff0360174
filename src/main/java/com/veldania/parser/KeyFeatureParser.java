/*
 * Reshapes a flat specification array into grouped form. getGroupDescMap buckets each entry by
 * group_description and then by feature_description, keeping first-seen order, and processGroup
 * turns each bucket into one output object shaped as {group_description,
 * specification:[{feature_description, is_key, variant:[{final_value}]}]}. For example, the
 * entries Display/Size "6", Display/Type "LCD" and Display/Size "6.1" give one Display group. Its
 * Size feature has the variants "6" and "6.1", and its Type feature has "LCD".
 */
package com.veldania.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyFeatureParser {
    public JSONArray getKeyFeatureArray(JSONArray specificationAry) {

        JSONArray keySpecificationAry = new JSONArray();
        if (specificationAry!=null) {
            // A JSONException, thrown when an entry lacks a key read below, stops the whole
            // conversion; groups already appended stay in the returned array. A null input gives
            // an empty array.
            try {
                Map<String,JSONObjectGroup> groupDescMap=getGroupDescMap(specificationAry);
                //Create all group_desc Object here
                for (String key:groupDescMap.keySet()){
                    processGroup(keySpecificationAry, groupDescMap.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keySpecificationAry;
    }



    private void processGroup(JSONArray keySpecificationAry, JSONObjectGroup jsonObjectGroup) throws JSONException {
        // Both branches give specification the same shape, an array of feature objects. A
        // single-feature group just builds that one-element array through getSubFeaturesArray.
        if (jsonObjectGroup!=null && jsonObjectGroup.getChildren()!=null && !jsonObjectGroup.getChildren().isEmpty()){
            //Multiple feature descriptions present
            if (jsonObjectGroup.getChildren().size()>1){
                processFeatures(keySpecificationAry,jsonObjectGroup,jsonObjectGroup.getChildren());
            //Single feature description present
            }else{
                JSONObjectGroup jsonObjectGroup1=null;
                // Takes the only child of the map; the loop exits after its first entry.
                for (String key:jsonObjectGroup.getChildren().keySet()){
                    jsonObjectGroup1=jsonObjectGroup.getChildren().get(key);
                    break;
                }
                if(jsonObjectGroup1!=null){
                    JSONObject o = new JSONObject();
                    o.put("group_description",jsonObjectGroup.getGroupName());
                    o.put("specification",getSubFeaturesArray(keySpecificationAry,jsonObjectGroup,jsonObjectGroup1));
                    keySpecificationAry.put(o);
                }
            }
        }
    }

    private void processFeatures(JSONArray keySpecificationAry, JSONObjectGroup obj, Map<String, JSONObjectGroup> children) throws JSONException {
        JSONObject o=new JSONObject();
        o.put("group_description",obj.getGroupName());
        JSONArray ary=new JSONArray();
        for (JSONObjectGroup jsonObjectGroup:children.values()){
            // Features are appended in the order in which their feature_description first appeared
            // in the input.
            ary.put(getSubFeaturesObject(ary,obj,jsonObjectGroup));
        }
        o.put("specification",ary);
        keySpecificationAry.put(o);
    }

    private JSONObject getSubFeaturesObject(JSONArray ary, JSONObjectGroup jsonObjectGroup, JSONObjectGroup jsonObjectGroup1) throws JSONException {
        JSONObject object=new JSONObject();
        object.put("feature_description", jsonObjectGroup1.getGroupName());
        // is_key comes from the first entry grouped under this feature, and later entries' is_key
        // values are not read. The list is not empty here, because processFeatureDesc creates a
        // feature group only while adding an entry to it.
        object.put("is_key", jsonObjectGroup1.getJsonObjectList().get(0).getString("is_key"));
        JSONArray variantArray=getVariantArray(jsonObjectGroup1.getJsonObjectList());
        object.put("variant",variantArray);
        return object;
    }


    private JSONArray getSubFeaturesArray(JSONArray ary, JSONObjectGroup jsonObjectGroup, JSONObjectGroup jsonObjectGroup1) throws JSONException {
        JSONArray mainAry= new JSONArray();
        JSONObject object=new JSONObject();
        object.put("feature_description", jsonObjectGroup1.getGroupName());
        object.put("is_key", jsonObjectGroup1.getJsonObjectList().get(0).getString("is_key"));
        JSONArray variantArray=getVariantArray(jsonObjectGroup1.getJsonObjectList());
        object.put("variant",variantArray);
        mainAry.put(object);
        return mainAry;
    }

    /**
     * Produces one variant per grouped entry, in input order, each holding only final_value.
     */
    private JSONArray getVariantArray(List<JSONObject> jsonObjectList) throws JSONException {
        JSONArray variantArray=new JSONArray();
        for (JSONObject object:jsonObjectList){
            JSONObject  variant=new JSONObject();
            variant.put("final_value",object.getString("final_value"));
            variantArray.put(variant);
        }
        return variantArray;
    }

    /**
     * Groups the specification entries by group description, and within each group by feature description.
     *
     * @param specificationAry Json specification info.
     * @throws JSONException
     */
    private Map<String,JSONObjectGroup> getGroupDescMap(JSONArray specificationAry) throws JSONException {

        // This LinkedHashMap is keyed by group_description, so output groups follow their order of
        // first appearance. A repeated group_description reuses the group that already exists.
        Map<String,JSONObjectGroup>featureDescMap = new LinkedHashMap<>();

        for (int i = 0; i < specificationAry.length(); i++) {
            JSONObject obj = specificationAry.getJSONObject(i);
            String groupDesc=obj.getString("group_description");
            JSONObjectGroup jsonObjectGroup;
            if (featureDescMap.containsKey(groupDesc)){
                jsonObjectGroup=featureDescMap.get(groupDesc);
            }else {
                jsonObjectGroup=new JSONObjectGroup(groupDesc);
                featureDescMap.put(groupDesc,jsonObjectGroup);
            }
            processFeatureDesc(jsonObjectGroup,obj);
        }
        return featureDescMap;
    }

    /**
     * Appends the entry to the feature group for its feature_description, creating that group on
     * first sight. Entries sharing both descriptions collect in one list and become several
     * variants.
     */
    private void processFeatureDesc(JSONObjectGroup jsonObjectGroup, JSONObject obj) throws JSONException {
        String featureDesc=obj.getString("feature_description");
        JSONObjectGroup jsonObjectGroup1;
        if (jsonObjectGroup.getChildren().containsKey(featureDesc)){
            jsonObjectGroup1=jsonObjectGroup.getChildren().get(featureDesc);
            jsonObjectGroup1.getJsonObjectList().add(obj);

        }else{
            jsonObjectGroup1=new JSONObjectGroup(featureDesc);
            jsonObjectGroup1.getJsonObjectList().add(obj);
            jsonObjectGroup.getChildren().put(featureDesc,jsonObjectGroup1);
        }
    }

    /**
     * This node is used at two levels. A group_description node keeps its features in children and
     * leaves its own list empty, while a feature_description node keeps the raw entries in its
     * list and has no children.
     */
    class JSONObjectGroup {
        private String groupName;
        private List<JSONObject> jsonObjectList;
        private Map<String, JSONObjectGroup> children;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public Map<String, JSONObjectGroup> getChildren() {
            return children;
        }

        public List<JSONObject> getJsonObjectList() {
            return jsonObjectList;
        }

        public void setJsonObjectList(List<JSONObject> jsonObjectList) {
            this.jsonObjectList = jsonObjectList;
        }

        public JSONObjectGroup(String groupName) {
            this.groupName = groupName;
            this.jsonObjectList = new ArrayList<>();
            this.children=new LinkedHashMap<>();
        }

    }
}
