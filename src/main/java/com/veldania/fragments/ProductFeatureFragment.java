/*
 * Shows one HTML block from the fragment arguments in a WebView: the key features, the
 * specification or the legal information. onCreate copies the argument strings, and onCreateView
 * loads the first one that Utils.objectValidator accepts. If none is accepted, the WebView stays
 * empty.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldania.R;
import com.veldania.utils.Utils;

public class ProductFeatureFragment extends Fragment {

    private Bundle bundle;
    private String productFeatureString;
    private String productSpec;
    private WebView webViewProductFeature;
    private String legalInfo;
    private int position;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // Without arguments all three strings stay null and nothing is loaded later.
        if (Utils.objectValidator(bundle)) {
            productFeatureString =bundle.getString("product_keyfeature", "");
            productSpec = bundle.getString("product_spec", "");
            legalInfo = bundle.getString("legal_info", "");
            // -1 is the default when no "fragment_position" argument was given.
            position=bundle.getInt("fragment_position", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_product_feature, container, false);
        webViewProductFeature = (WebView) view.findViewById(R.id.webv_key_features);
        // The order matters: key features win over the specification, which wins over legal
        // information, so each fragment should carry only the string meant for it.
        if (Utils.objectValidator(productFeatureString)) {
            // A null base URL loads the HTML as inline data, decoded as UTF-8.
            webViewProductFeature.loadDataWithBaseURL(null, productFeatureString, "text/html", "UTF-8", null);
        }else if (Utils.objectValidator(productSpec)) {
            webViewProductFeature.loadDataWithBaseURL(null, productSpec, "text/html", "UTF-8", null);
        }else if(Utils.objectValidator(legalInfo)){
            webViewProductFeature.loadDataWithBaseURL(null, legalInfo, "text/html", "UTF-8", null);
        }
        return view;
    }
}
