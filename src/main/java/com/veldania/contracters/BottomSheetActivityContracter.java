/*
 * Pairs a view contract that sets up views and a pager with a presenter contract that also clears
 * references.
 */
package com.veldania.contracters;

public interface BottomSheetActivityContracter { 
  interface Views {
    void initViews();
    void setViewPager();
  }

  interface Presenter {
    void initViews();
    void clearAllRefrences();
  }
}
