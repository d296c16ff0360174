/*
 * Fills a grid with metacategory cells, each showing a name and an image fetched by URL through
 * the shared Volley ImageLoader. Cells are recycled through a ViewHolder stored in the view's tag.
 * Binding is wrapped in a catch-all, so a failing item leaves its cell's views as they were.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.MetacategoriesBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.WordUtils;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
    Activity activity = null;
    List<MetacategoriesBean> arrays = null;
    LayoutInflater inflater = null;
    ImageLoader imageLoader;

    public CategoryGridAdapter(Activity activity, List<MetacategoriesBean> arrays) {
        super();
        this.activity = activity;
        this.arrays = arrays;
        imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
    }

    public int getCount() {
        // With no list, the grid still reports 10 cells; getItem then throws inside getView's try,
        // so those cells show the bare layout.
        if (arrays == null)
            return 10;
        return this.arrays.size();
    }

    public MetacategoriesBean getItem(int position) {
        return this.arrays.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout params from the XML root are not applied.
            convertView = inflater.inflate(R.layout.category_grid_item, null);
            convertView.setTag(viewHolder = new ViewHolder());
            viewHolder.product_image = (ImageView) convertView.findViewById(R.id.product_image);
            viewHolder.product_name = (TextView) convertView.findViewById(R.id.product_name);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
          
            // Any exception, such as one from a null image URL or category name, is swallowed and
            // leaves the cell's previous content, which on a recycled view belongs to another
            // item.
            try {
                MetacategoriesBean bean = getItem(position);
                String url = bean.getImageUrl().trim();
                // The name is trimmed and lowercased before WordUtils.capitalize is applied.
                viewHolder.product_name.setText(WordUtils.capitalize(bean.getCategory().trim().toLowerCase()));
                // default_image shows while the image loads and stays if the request fails.
                imageLoader.get(url, ImageLoader.getImageListener(viewHolder.product_image, R.drawable.default_image, R.drawable.default_image));
            } catch (Exception e) {

            }

        return convertView;
    }

    private class ViewHolder {
        ImageView product_image;
        TextView product_name;
    }
}
