/*
 * Displays a catalog screen from the arguments "products", "desc" and "name", listing them through
 * CatalogSharingAdapter in a vertical RecyclerView. A separate share button sends every product's
 * banner URL together with the catalog name and plain-text description. After a login started from
 * an item's Buy Now button, onActivityResult calls the adapter again to finish that add to cart.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.R;
import com.veldania.ShareProduct;
import com.veldania.bean.DealsBean;
import com.veldania.utils.SharedPrefUtils;
import com.veldania.utils.Utils;

import java.util.List;

public class CatalogSharingFragment extends Fragment {


    private List<DealsBean> productList;
    private String description;
    private String name;
    private CatalogSharingAdapter catalogSharingAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CatalogSharingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the list, description and name stay null.
        if (getArguments() != null) {
            productList = getArguments().getParcelableArrayList("products");
            description = getArguments().getString("desc");
            name = getArguments().getString("name");

        }
    }

    /**
     * Sets the action bar title only when name passes Utils.objectValidator, and it needs the host
     * to be an AppCompatActivity.
     */
    public void setTitle() {
        if (Utils.objectValidator(name)) {
            Utils.setActionBarTitle(((AppCompatActivity) getActivity()).getSupportActionBar(), name);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_sharing, container, false);
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The host activity is passed because the adapter uses its context as an Activity.
        catalogSharingAdapter = new CatalogSharingAdapter(getActivity(), productList, name, description);
        recyclerView.setAdapter(catalogSharingAdapter);
        view.findViewById(R.id.tv_share_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one URL per product in list order, so two products give a two-element
                // array with index i matching product i.
                String[] imageUrls = new String[productList.size()];
                for (int i = 0; i < productList.size(); i++) {
                    imageUrls[i] = productList.get(i).getBanner_url();
                }
                // The HTML description is rendered to plain text before sharing, and no single
                // object id is passed, since the whole catalog is shared.
                new ShareProduct(imageUrls, getActivity(), name, Html.fromHtml(description).toString(), "0", null, "Catalog Share Click", "CatalogList|Catalog|WhatsApp|Share", 1, null);

            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Resumes only when login returned OK for request code 118, the same code the adapter
        // launches with, and the saved login flag is now true. It retries with the holder stored
        // when Buy Now was tapped.
        if (resultCode == Activity.RESULT_OK && requestCode == 118
                && SharedPrefUtils.getBoolean(getActivity(), "login_status_new", false)) {
            catalogSharingAdapter.actionAddToCart(catalogSharingAdapter.holderItem);
        }
    }

}
