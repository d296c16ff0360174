/*
 * Shows cart products as rows with an image, a name and the chosen options, in a move-to-wishlist
 * list. Images come from the shared Volley ImageLoader, taken once in the constructor, and use the
 * first entry of each product's iconImageList. A listener with removeItem and moveToWishlist
 * callbacks, each receiving a product list, can be stored through setOnItemClickListener.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.bean.ImageBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;

import java.util.List;

@SuppressWarnings("ALL")
public class MoveToWishlistAdapter extends RecyclerView.Adapter<MoveToWishlistAdapter.ItemViewHolder> {

    private static final String TAG = MoveToWishlistAdapter.class.getSimpleName();
    OnItemClickListener onItemClickListener;
    private List<CartProductBean> mProductBeanList;
    private Context mContext;
    /**
     * Taken from VolleySingleton at construction, so every row's request goes through the same
     * loader and its cache.
     */
    private ImageLoader imageLoader;


    public MoveToWishlistAdapter(Context context, List<CartProductBean> itemList) {
        this.mProductBeanList = itemList;
        this.mContext = context;
        this.imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter so that the rows are bound
     * again.
     */
    public void setList(List<CartProductBean> itemList) {
        this.mProductBeanList = itemList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int item) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_movetowishlist_row, parent, false);
        return new ItemViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int item) {
        final CartProductBean model = mProductBeanList.get(item);
        if (model.iconImageList != null && model != null) {
            try {

                // Only the first icon is used. An empty list or a null first entry leaves the
                // image view as it was.
                if (model.iconImageList != null && model.iconImageList.size() > 0) {
                    ImageBean firstImage = model.iconImageList.get(0);
                    if (firstImage != null) {
                        // default_image is shown while the image loads and again if the request
                        // fails.
                        imageLoader.get(firstImage.iconImagePath, ImageLoader.getImageListener(
                                holder.itemImage, R.drawable.default_image, R.drawable.default_image));
                    }
                }

            } catch (Exception e) {
                // Exceptions while starting the load are logged, so the name and options below are
                // still set.
                Logger.log(e);
            }
        }

        holder.itemName.setText(model.name);
        holder.tvVariantInfo.setText(model.selectedOptions);

    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setList(null) shows no rows instead of throwing.
        if (mProductBeanList == null)
            return 0;
        return mProductBeanList.size();
    }

    public interface OnItemClickListener {
        void removeItem(List<CartProductBean> productBeanList);

        void moveToWishlist(List<CartProductBean> productBeanList);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        protected ImageView itemImage;
        protected TextView itemName, tvVariantInfo;

        public ItemViewHolder(View itemLayoutView) {
            super(itemLayoutView);


            itemImage = (ImageView) itemLayoutView.findViewById(R.id.img_item_image);
            itemName = (TextView) itemLayoutView.findViewById(R.id.txt_item_name);
            tvVariantInfo = (TextView) itemLayoutView.findViewById(R.id.txt_item_variant);
        }

    }


}
