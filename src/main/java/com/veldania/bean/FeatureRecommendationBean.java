/*
 * Holds a status, a message, main category details and a list of filter entries. Each entry
 * carries a title, a filter parameter and value, sort settings, a source value and a filter
 * string. All fields are public and are also exposed through plain getters.
 */
package com.veldania.bean;

import java.util.List;

public class FeatureRecommendationBean {
    public String status;
    public String message;
    public String mainCategoryId;
    public String mainCateoryName;
    public String mainCategorySeoPath;

    public String getMainCategorySeoPath() {
        return mainCategorySeoPath;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMainCategoryId() {
        return mainCategoryId;
    }

    public String getMainCateoryName() {
        return mainCateoryName;
    }

    /**
     * Nothing here initialises this list, so it is null until assigned. FilterArray is a
     * non-static inner class, so building one directly in code requires an enclosing
     * FeatureRecommendationBean instance.
     */
    public List<FilterArray> filtersJonArray;

    public List<FilterArray> getFiltersJonArray() {
        return filtersJonArray;
    }

    public class FilterArray {
        public String title;
        public String filterParam;
        public String filterValue;
        public String sortBy;
        public String sortOrder;
        public String fsrc;
        public String filterString;

        public String getTitle() {
            return title;
        }

        public String getFilterParam() {
            return filterParam;
        }

        public String getFilterValue() {
            return filterValue;
        }

        public String getSortBy() {
            return sortBy;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public String getFsrc() {
            return fsrc;
        }

        public String getFilterString() {
            return filterString;
        }
    }
}
