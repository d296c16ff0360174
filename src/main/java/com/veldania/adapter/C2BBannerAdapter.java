/*
 * Supplies ViewPager pages for C2B banners. Each page is a card sized to the given width and
 * height, showing an image fetched through the shared Volley ImageLoader. With two or more
 * banners, the constructor builds a padded copy of the list with one extra page at each end; a
 * list of one or no banners is copied as is. Each page view is added to the container on
 * instantiate and removed on destroy.
 */
package com.veldania.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.C2B.Bean.C2BBean;
import com.veldania.R;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Logger;
import com.veldania.utils.Utils;

import java.util.ArrayList;

public class C2BBannerAdapter extends ViewPagerAdapter {

    private ArrayList<C2BBean.BannerUrlBean> list = new ArrayList<>();
    private Context context;
    private int width, height;

    public C2BBannerAdapter(Context context, ArrayList<C2BBean.BannerUrlBean> list, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.context = context;

        // Pad the banners with the last one in front and the first one at the end
        if (list.size() > 1) {
            // Inside the constructor, the parameter list shadows the field, so plain list is the
            // input and this.list is the padded copy. For banners A, B, C, i runs from 0 to 4 and
            // gives C, A, B, C, A: pos 1 takes the last banner, pos 5 (size + 2) takes the first,
            // and the rest take list.get(i - 1).
            for (int i = 0; i < list.size() + 2; i++) {
                int pos = i + 1;
                if (pos == 1) {
                    this.list.add(list.get(list.size() - 1));
                } else if (pos == list.size() + 2) {
                    this.list.add(list.get(0));
                } else {
                    this.list.add(list.get(i - 1));
                }
            }
        } else {
            this.list.addAll(list);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, which instantiateItem returns as the key
        // object.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_view_pager, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        view.findViewById(R.id.rl_main);
        final ImageView ivDefaultImage = (ImageView) view.findViewById(R.id.image_default);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);

        // The card's layout params are overwritten so that every page takes the constructor's
        // size.
        cardView.getLayoutParams().width = width;
        cardView.getLayoutParams().height = height;

        // position indexes the padded list, so the first and last pages show the wrap-around
        // copies.
        loadImage(imageView, ivDefaultImage, list.get(position).url);

        container.addView(view);
        return view;
    }

    private void loadImage(final ImageView imageView, final ImageView ivDefaultImage, String url) {
        ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        imageLoader.get(url,new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
            {
                // Volley can call onResponse before the bitmap is available while the request is
                // still pending, so this branch may run before the image arrives.
                if(Utils.objectValidator(response) && Utils.objectValidator(response.getBitmap())) {
                    imageView.setImageBitmap(response.getBitmap());
                    imageView.setVisibility(View.VISIBLE);
                    ivDefaultImage.setVisibility(View.GONE);
                }
                else {
                    imageView.setVisibility(View.GONE);
                    ivDefaultImage.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the default image stays in place of the banner.
                Logger.log(error);
                imageView.setVisibility(View.GONE);
                ivDefaultImage.setVisibility(View.VISIBLE);
            }
        });
    }
}
