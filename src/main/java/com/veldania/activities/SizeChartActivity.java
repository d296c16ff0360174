/*
 * Shows a product's size chart as a grid of text cells with a bold header row, plus an optional
 * brand line and an optional chart image. onCreate reads the intent bundle. It either renders a
 * chart that was passed in, or shows a loader and requests the chart by product id through
 * ProductDetailUtils. Both paths end in showSizeChart, which rebuilds the table from the bean's
 * rows and columns and loads the image through the shared Volley image loader.
 */
package com.veldania.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.PDP.SizeChartBean;
import com.veldania.bean.PDP.SizeChartTableColumn;
import com.veldania.bean.PDP.SizeChartTableRow;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.ProductDetailUtils;
import com.veldania.utils.Utils;

/**
 * Size chart of a product. The "sizechart_info" bundle extra holds the product_id, product_name
 * and, when the caller already has it, the chart itself ("sizechart_data"); without the chart it
 * is fetched by product id.
 */
public class SizeChartActivity extends VeldaniaBaseActivity {

    private TableLayout tlSizeChart;
    private ImageView ivSizeChart;
    private TextView tvBrand;
    private View pbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_chart);
        setToolBar(getString(R.string.size_chart_title));

        tlSizeChart = (TableLayout) findViewById(R.id.tl_size_chart);
        ivSizeChart = (ImageView) findViewById(R.id.iv_size_chart);
        tvBrand = (TextView) findViewById(R.id.tv_size_chart_brand);
        pbLoading = findViewById(R.id.pb_size_chart);
        TextView tvProductName = (TextView) findViewById(R.id.tv_size_chart_product);

        Bundle bundle = getIntent().getBundleExtra("sizechart_info");
        // Without the bundle the table and product name stay empty and nothing is fetched.
        if (bundle == null) {
            return;
        }
        tvProductName.setText(bundle.getString("product_name", ""));
        SizeChartBean sizeChartBean = bundle.getParcelable("sizechart_data");
        String productId = bundle.getString("product_id");
        // A chart passed in wins over the product id, so no request is made; with neither, the
        // screen is left empty.
        if (sizeChartBean != null) {
            showSizeChart(sizeChartBean);
        } else if (Utils.objectValidator(productId)) {
            pbLoading.setVisibility(View.VISIBLE);
            ProductDetailUtils.getInstance(this).getSizeChart(this, productId, new NetworkRequestListener<SizeChartBean>() {
                @Override
                public void onResponse(SizeChartBean parsedModel, int error) {
                    // The loader is hidden on every answer, including a failed one where
                    // parsedModel is null; the error code is not used.
                    pbLoading.setVisibility(View.GONE);
                    // isFinishing stops views being built after the user has left the screen while
                    // the request was pending.
                    if (parsedModel != null && !isFinishing()) {
                        showSizeChart(parsedModel);
                    }
                }
            });
        }
    }

    private void showSizeChart(SizeChartBean sizeChartBean) {
        // The brand view is only ever made visible here; with no brand it keeps the visibility the
        // layout gives it.
        if (Utils.objectValidator(sizeChartBean.brand)) {
            tvBrand.setText(sizeChartBean.brand);
            tvBrand.setVisibility(View.VISIBLE);
        }
        // Clearing first means a second call to showSizeChart does not duplicate rows.
        tlSizeChart.removeAllViews();
        if (sizeChartBean.tableRows != null) {
            // One padding value from Utils, computed from 8f, is applied to every side of every
            // cell.
            int padding = Utils.getDipsFromPixel(this, 8f);
            for (int i = 0; i < sizeChartBean.tableRows.size(); i++) {
                SizeChartTableRow row = sizeChartBean.tableRows.get(i);
                TableRow tableRow = new TableRow(this);
                // A row with null columns still adds an empty TableRow, so the rows after it keep
                // their positions.
                if (row.tableColumns != null) {
                    for (SizeChartTableColumn column : row.tableColumns) {
                        TextView cell = new TextView(this);
                        cell.setText(column.value);
                        cell.setGravity(Gravity.CENTER);
                        cell.setPadding(padding, padding, padding, padding);
                        // Row index 0 is the header: its cells keep the current typeface but turn
                        // bold. For example, rows [Size, Chest] and [M, 40] give bold Size and
                        // Chest above plain M and 40.
                        if (i == 0) {
                            cell.setTypeface(cell.getTypeface(), android.graphics.Typeface.BOLD);
                        }
                        tableRow.addView(cell);
                    }
                }
                tlSizeChart.addView(tableRow);
            }
        }
        if (Utils.objectValidator(sizeChartBean.imageUrl)) {
            VolleySingleton.getInstance(this).getImageLoader().get(sizeChartBean.imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call back first with isImmediate true and no bitmap
                    // when the image is not cached, so the null check waits for the later call
                    // that carries it.
                    if (response.getBitmap() != null) {
                        ivSizeChart.setImageBitmap(response.getBitmap());
                        ivSizeChart.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed image load keeps the image hidden, while the table and brand stay
                    // shown.
                    ivSizeChart.setVisibility(View.GONE);
                }
            });
        }
    }
}
