package com.veldania.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.veldania.R;
import com.veldania.adapter.CategoryFilterAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.helpers.OnRecyclerItemClickListener;
import com.veldania.helpers.categoryFilterhelper.MultiLevelRecyclerView;
import com.veldania.helpers.categoryFilterhelper.models.RecyclerViewItem;
import com.veldania.parser.HcategoryParser;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The category tree of a product list ("hcategory" of the category filter answer, which
 * PLPFragment hands over GZIP-compressed). Choosing a category that has no subcategories sends it
 * back to that list as the "on_category_filter_apply" local broadcast, tagged with the list's
 * unique key.
 */
public class CategoryFilterActivity extends VeldaniaBaseActivity {

    public static final String ACTION_CATEGORY_FILTER_APPLY = "on_category_filter_apply";

    private String uniqueKey;
    private List<RecyclerViewItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_filter);
        setToolBar(getString(R.string.category_filter_title));

        Bundle data = getIntent().getBundleExtra("data");
        CategoryModel selectedCategory = null;
        if (data != null) {
            uniqueKey = data.getString("plp_unique_object");
            selectedCategory = data.getParcelable("selected_category");
            String response = decompress(data.getByteArray("category_filter_response"));
            if (response != null) {
                items = new HcategoryParser().parserMethod(response, data.getString("plp_base_url"));
            }
        }

        final MultiLevelRecyclerView recyclerView = (MultiLevelRecyclerView) findViewById(R.id.rv_category_filter);
        CategoryFilterAdapter adapter = new CategoryFilterAdapter(this, items, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClick(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= items.size()) {
                    return;
                }
                RecyclerViewItem item = items.get(position);
                if (!item.hasChildren() && item instanceof CategoryModel) {
                    applyCategory((CategoryModel) item);
                }
            }
        });
        if (selectedCategory != null) {
            setActionBarSubtitle(selectedCategory.name);
        }
    }

    private void applyCategory(CategoryModel categoryModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_category", categoryModel);
        bundle.putString("plp_unique_object", uniqueKey);
        Intent intent = new Intent(ACTION_CATEGORY_FILTER_APPLY);
        intent.putExtra("data", bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private static String decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            gzip.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }
}
