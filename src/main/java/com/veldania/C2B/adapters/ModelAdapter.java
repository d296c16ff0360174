package com.veldania.C2B.adapters;

import android.content.Context;

import com.veldania.C2B.Bean.ModelBean;

import java.util.List;

/**
 * Spinner adapter of the C2B models: each row shows the model's label.
 */
public class ModelAdapter extends LabelAdapter<ModelBean> {

    public ModelAdapter(Context context, int resource, List<ModelBean> objects) {
        super(context, resource, objects);
    }

    @Override
    protected String getLabel(ModelBean bean) {
        return bean.label;
    }
}
