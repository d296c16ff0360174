/*
 * Holds CluesBucks and CluesBucks+ balances together with their expiry entries. For each list it
 * lazily builds a one-line title from the first entry and caches it in a private field.
 */
package com.veldania.bean;

import java.util.List;

public class CluesBucksBalanceDetails {

    public int cb;
    public int maxCb;
    public List<CluesBucksBalanceInfo> cbInfo;
    public int cbPlus;
    public List<CluesBucksBalanceInfo> cbPlusInfo;
    public int percent;
    private String cbInfoTitle = null;
    private String cbPlusInfoTitle = null;

    /**
     * Returns the text of the first entry, and later calls return the cached value. cbInfo must be
     * non-null; an empty list leaves the title null, so the loop runs again on the next call.
     */
    public String getCbInfoTitle() {
        if(cbInfoTitle != null){
            return cbInfoTitle;
        }
        for (CluesBucksBalanceInfo cbBean : cbInfo) {
            if(cbInfoTitle != null){
                break;
            }
            cbInfoTitle = cbBean.getCbInfo();
        }
        return cbInfoTitle;
    }

    public String getCbPlusInfoTitle() {
        if(cbPlusInfoTitle != null){
            return cbPlusInfoTitle;
        }
        for (CluesBucksBalanceInfo cbBean : cbPlusInfo) {
            if(cbPlusInfoTitle != null){
                break;
            }
            cbPlusInfoTitle = cbBean.getCbPlusInfo();
            // Adds the redemption-limit line only for a positive percent; for example, 20 appends
            // "<br>20% redemption limit applicable".
            if(percent > 0){
                cbPlusInfoTitle = cbPlusInfoTitle+"<br>"+percent + "% redemption limit applicable";
            }
        }
        return cbPlusInfoTitle;
    }
}
