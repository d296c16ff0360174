package com.veldania.C2B.adapters;

import android.content.Context;

import com.veldania.C2B.Bean.BrandBean;

import java.util.List;

/**
 * Spinner adapter of the C2B brands: each row shows the brand's label.
 */
public class BrandAdapter extends LabelAdapter<BrandBean> {

    public BrandAdapter(Context context, int resource, List<BrandBean> objects) {
        super(context, resource, objects);
    }

    @Override
    protected String getLabel(BrandBean bean) {
        return bean.label;
    }
}
