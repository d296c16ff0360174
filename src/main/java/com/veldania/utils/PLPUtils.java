/*
 * Builds the query string that a product listing request sends for its selected filters, or, in
 * tracking mode, a comma-separated list of the selected filters for analytics. getFilterString
 * starts from the URL-decoded filter string held in the helper bean. It removes each filterKey=id
 * pair it finds among the given filter items, appends each selected pair again, and then adds back
 * whatever the old string still holds together with a merged fsrc value. getSplitString does each
 * pair removal, and the two static methods map badge codes to drawable names and headings.
 */
package com.veldania.utils;

import android.content.Context;
import android.net.Uri;

import com.veldania.bean.MetacategoriesBean;
import com.veldania.bean.PLP.FilterKeyBean;
import com.veldania.bean.PLP.GetProductHelperBean;

import java.net.URLDecoder;
import java.util.ArrayList;

public class PLPUtils {
	private static PLPUtils plpUtils;
    private Context mContext;
    private static final String TAG = PLPUtils.class.getName();

    private PLPUtils(Context context) {
        mContext = context;
    }

    /**
     * When the static plpUtils field is null, wraps the given context in a new PLPUtils; otherwise
     * returns the instance held in that field.
     */
    public static PLPUtils getInstance(Context context) {
        if(plpUtils == null) {
            return new PLPUtils(context);
        }
        return plpUtils;
    }

	/**
	 * Returns the filter string for both lists of filter keys and writes each key's count of
	 * selected items into its filterCount. Lists that Utils.objectValidator rejects are skipped.
	 * In tracking mode the result holds only the Filter| entries; otherwise it starts with '&'
	 * whenever anything was appended. Example: the stored string is brand=a&color=red&fsrc=x, and
	 * key brand has item a selected and item b not selected. The result is
	 * &brand=a&color=red&fsrc=x plus ',' and that key's fsrcKey.
	 */
	public String getFilterString(ArrayList<FilterKeyBean> filterList, ArrayList<FilterKeyBean> allFilterList, boolean isForDigitalTracking, GetProductHelperBean mProductHelperBean) {
        // Can replace String by StringBuilder.
		String decodedFilterString = null;

        try {
            // A decode failure is swallowed and leaves decodedFilterString null, so the later
            // steps treat the stored filter string as absent.
            decodedFilterString = URLDecoder.decode(mProductHelperBean.filterString,"UTF-8" );
        } catch (Exception e) {

        }

        // Take fsrc out of the existing filter string; it is appended again at the end.
        String fsrcVal = null;
        try {
            if(Utils.objectValidator(decodedFilterString)) {

                // The decoded string is parsed as a query by prefixing '?'. The removal then
                // matches the literal text '&fsrc=' followed by the value.
                if(Utils.objectValidator(Uri.parse("?" + decodedFilterString).getQueryParameter("fsrc"))) {
                    fsrcVal = Uri.parse("?" + decodedFilterString).getQueryParameter("fsrc");
                    decodedFilterString = decodedFilterString.replace("&fsrc=" + fsrcVal, "");
                }
           }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Collects the output; each non-tracking pair is added with a leading '&'.
        String filterString = "";

		if(Utils.objectValidator(filterList)) {
			for (FilterKeyBean keyItem : filterList) {
                boolean isAvailable = false;
				ArrayList<MetacategoriesBean> facetItem = keyItem.filterItemList;
                // Counts this key's selected items. In tracking mode it stays 0, because only the
                // non-tracking branch increments it.
                int filterKeyCount = 0;
                if(Utils.objectValidator(facetItem)) {
                    for (int i = 0; i< facetItem.size(); i++) {
                        MetacategoriesBean item = facetItem.get(i);

                        String filterID = null;

                        try {
                            // Pairs are matched against the stored string using the decoded id,
                            // but the raw item.id is what gets appended. If decoding throws, the
                            // raw id is used for matching as well.
                            filterID = URLDecoder.decode(item.id,"UTF-8" );
                        } catch (Exception e) {
                            filterID = item.id;
                        }

                        if (item.isSelected) {
                            if(isForDigitalTracking) {// for app Omniture digital tracking
                                // Entries are joined by commas, with no comma before the first.
                                // Each is shaped as
                                // Filter|filterName;categoryName@@#@@trackingId-trackingType-id.
                                if (Utils.objectValidator(filterString))
                                    filterString +=  ",Filter|"
                                            + keyItem.filterName
                                            + ";" + item.categoryName
                                            + "@@#@@"
                                            + item.digital_tracking_id
                                            + "-"
                                            + item.digital_tracking_type
                                            + "-" + item.id;
                                else
                                    filterString = "Filter|"
                                            + keyItem.filterName
                                            + ";" + item.categoryName
                                            + "@@#@@"
                                            + item.digital_tracking_id
                                            + "-"
                                            + item.digital_tracking_type
                                            + "-" + item.id;
                            } else {
                                try {
                                    if(Utils.objectValidator(decodedFilterString)) {
                                        String value = keyItem.filterKey + "=" + filterID;
                                        // The pair is removed first so a selected filter is not
                                        // output twice: once appended here and once inside the
                                        // leftover string added at the end.
                                        decodedFilterString = getSplitString(decodedFilterString, value);
                                        try {
                                            // getSplitString rebuilds the string with a leading
                                            // '&' on each piece, so the first '&' is stripped to
                                            // keep the leftover in plain query form.
                                            if (Utils.objectValidator(decodedFilterString) && decodedFilterString.startsWith("&")) {
                                                decodedFilterString = decodedFilterString.substring(1, decodedFilterString.length());
                                            }
                                        } catch (Exception e) {

                                        }
                                        filterString += "&" + keyItem.filterKey + "=" + item.id;
                                        filterKeyCount++;
                                    } else {
                                        filterString += "&" + keyItem.filterKey + "=" + item.id;
                                        filterKeyCount++;
                                    }
                                } catch (Exception e) {

                                }
                                isAvailable = true;
                            }
                        } else {
                            try {
                                // Unselected pairs are removed as well, so a filter the user
                                // cleared is not carried over from the stored string.
                                if(Utils.objectValidator(decodedFilterString)) {
                                    String value = keyItem.filterKey + "=" + filterID;
                                    decodedFilterString = getSplitString(decodedFilterString, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
                // Set for every key, replacing any count the key held before.
                keyItem.filterCount = filterKeyCount;

                if (isAvailable) {
                    if (fsrcVal != null) {
                        // contains is a substring test, so a fsrcKey that already occurs anywhere
                        // inside fsrcVal is not added again.
                        if(!fsrcVal.contains(keyItem.fsrcKey)) {
                            fsrcVal = fsrcVal + "," + keyItem.fsrcKey;
                        }
                    } else {
                        fsrcVal = keyItem.fsrcKey;
                    }
                }

			}
		}

        if (Utils.objectValidator(allFilterList)) {
            // As in the first loop, a selected pair here is removed from the old string before it
            // is appended, so it appears only once in the result.
            for (FilterKeyBean keyItem : allFilterList) {
                boolean isAvailable = false;

                ArrayList<MetacategoriesBean> facetItem = keyItem.filterItemList;
                int filterKeyCount = 0;
                if (Utils.objectValidator(facetItem)) {
                    for (int i = 0; i < facetItem.size(); i++) {
                        MetacategoriesBean item = facetItem.get(i);

                        String filterID = null;

                        try {
                            filterID = URLDecoder.decode(item.id, "UTF-8");
                        } catch (Exception e) {
                            filterID = item.id;
                        }

                        if (item.isSelected) {
                            if (isForDigitalTracking) {// for app Omniture digital tracking
                                if (Utils.objectValidator(filterString))
                                    filterString += ",Filter|"
                                            + keyItem.filterName
                                            + ";" + item.categoryName
                                            + "@@#@@"
                                            + item.digital_tracking_id
                                            + "-"
                                            + item.digital_tracking_type
                                            + "-" + item.id;
                                else
                                    filterString = "Filter|"
                                            + keyItem.filterName
                                            + ";" + item.categoryName
                                            + "@@#@@"
                                            + item.digital_tracking_id
                                            + "-"
                                            + item.digital_tracking_type
                                            + "-" + item.id;
                            } else {
                                if (Utils.objectValidator(decodedFilterString)) {
                                    decodedFilterString = getSplitString(decodedFilterString, keyItem.filterKey + "=" + filterID);
                                    if (decodedFilterString.startsWith("&")) {
                                        decodedFilterString = decodedFilterString.substring(1);
                                    }
                                }
                                filterString += "&" + keyItem.filterKey + "=" + item.id;
                                filterKeyCount++;
                                isAvailable = true;
                            }
                        } else {
                            try {
                                if (Utils.objectValidator(decodedFilterString)) {
                                    String value = keyItem.filterKey + "=" + filterID;
                                    decodedFilterString = getSplitString(decodedFilterString, value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                keyItem.filterCount = filterKeyCount;
                // Each key in this list that has a selection adds 'category' to fsrcVal, instead
                // of the key's own fsrcKey, and without a contains check.
                if (isAvailable) {
                    if (fsrcVal != null) {
                        fsrcVal = fsrcVal + ",category";
                    } else {
                        fsrcVal = "category";
                    }
                }
            }
        }

        // In tracking mode neither the leftover string nor fsrc is appended, so the result holds
        // only the Filter| entries.
        if(!isForDigitalTracking) {
            if (Utils.objectValidator(decodedFilterString))
                filterString += "&" + decodedFilterString;

            // fsrc goes last. It carries any value taken from the stored string plus the values
            // added in the two loops.
            if (Utils.objectValidator(fsrcVal)) {
                filterString += "&fsrc=" + fsrcVal;
            }
        }

		return filterString;
	}

    /**
     * Maps a badge code, compared ignoring case, to a drawable resource name; for example, rfb
     * gives plp_refurbished_tag. Any other code, null included, is returned unchanged.
     */
    public static String getDrawableName(String name) {
	    if("UBX".equalsIgnoreCase(name)) {
	        return "plp_unboxed_tag";
        } else if ("RFB".equalsIgnoreCase(name)) {
            return "plp_refurbished_tag";
        } else if ("S_RN".equalsIgnoreCase(name)) {
            return "surety_renew";
        } else if ("STY".equalsIgnoreCase(name)) {
            return "plp_badge_surety";
        } else if ("E_Y".equalsIgnoreCase(name)) {
            return "plp_badge_exclusive";
        } else if ("IMP".equalsIgnoreCase(name)) {
            return "ic_pdp_imported";
        } else if ("INTLS".equalsIgnoreCase(name)) {
            return "intern_plp";
        }
        return name;
    }

    /**
     * Gives the display heading for a badge code, compared ignoring case. Codes without a heading,
     * such as S_RN and STY, and any unknown or null code give an empty string.
     */
    public static String getHeadingName(String name) {
        if("UBX".equalsIgnoreCase(name)) {
            return "Unboxed";
        } else if ("RFB".equalsIgnoreCase(name)) {
            return "Refurbished";
        } else if ("E_Y".equalsIgnoreCase(name)) {
            return "Exclusive";
        } else if ("IMP".equalsIgnoreCase(name)) {
            return "Imported";
        } else if ("INTLS".equalsIgnoreCase(name)) {
            return "International Store";
        }
        return "";
    }

    /**
     * Removes each '&'-separated piece that equals value, ignoring case, and returns the remaining
     * pieces each prefixed by '&'. Example: a=1&b=2&a=1 with value a=1 gives &b=2. If value is not
     * a case-sensitive substring, the input is returned untouched. If every piece is removed the
     * result is empty, and on any exception the input is returned.
     */
    private String getSplitString(String filterString, String value) {
        try {
            if(!filterString.contains(value)){
                return filterString;
            }
            StringBuffer sb = new StringBuffer();
            String[] splitString = filterString.split("&");
            for (int i = 0; i < splitString.length; i++) {
                // Pieces that Utils.objectValidator rejects are skipped.
                if(Utils.objectValidator(splitString[i])) {
                    if (!value.equalsIgnoreCase(splitString[i])) {
                        sb.append("&" + splitString[i]);
                    }
                }
            }
            return new String(sb);
        } catch (Exception e) {
            return filterString;
        }
    }
}
