package com.veldania.bean;

/**
 * Models a recent search item.
 */
public class RecentSearch implements Comparable<RecentSearch> {
    public long searchTime;
    public String searchKeyword;

    /**
     * This function is to sort the objects in descending order
     *
     * @param search the other object to compare with
     * @return 1 if this object is less than the obeject to compare with
     * @return -1 if this object is greater than the object to compare with
     * @return 0 if both of the objects are equal
     */
    @Override
    public int compareTo(RecentSearch search) {
        if (this.searchTime > search.searchTime)
            return -1;
        else if (this.searchTime < search.searchTime)
            return 1;
        else
            return 0;
    }
}
