/*
 * Holds a MidFilterBean inside LiveData owned by a ViewModel, so observers receive each new value
 * set here.
 */
package com.veldania.listener;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.veldania.bean.PLP.MidFilterBean;

public class MidFilterViewModel extends ViewModel {
    MutableLiveData<MidFilterBean> mutableLiveData;

    public LiveData<MidFilterBean> getMidfilterData() {
        if (mutableLiveData == null) {
            mutableLiveData = new MutableLiveData<>();
        }
        return mutableLiveData;
    }

    /**
     * getMidfilterData must run first, because only the getter creates the holder written here. As
     * with any LiveData setValue call, this must run on the main thread.
     */
    public void setMidfilterData(MidFilterBean response) {
        mutableLiveData.setValue(response);
    }
}
