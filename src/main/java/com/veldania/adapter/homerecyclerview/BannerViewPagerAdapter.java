/*
 * Supplies the pages of a banner pager, one inflated image page per banner, from a copy of the
 * given list padded with the last banner in front and the first banner at the end. Each page's
 * image loading, logger data and click action go through the hosting HomeActivity, so the context
 * must be a HomeActivity. instantiateItem adds the page view to the container and returns that
 * same view as the page key, which isViewFromObject compares and destroyItem removes.
 */
package com.veldania.adapter.homerecyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.ViewPagerAdapter;
import com.veldania.bean.DealsBean;
import com.veldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends ViewPagerAdapter {

    private Context context;
    private String categoryName, pageName, title;
    private int parentPosition;
    /**
     * Padded list that every pager position indexes, holding the original size plus two items.
     */
    private ArrayList<DealsBean> arrayList = new ArrayList<DealsBean>();

    public BannerViewPagerAdapter(Context context, List<DealsBean> originalList, int parentPosition, String moduleTitle, String pageName, String categoryName, int isSectionLoad, int appThemeLoad) {
        super(context);

        this.parentPosition = parentPosition;
        this.title = moduleTitle;
        this.pageName = pageName;
        this.categoryName = categoryName;
        this.context = context;

        // wrap the list with its last item in front and its first item at the end
        for (int i = 0; i < originalList.size() + 2; i++) {
            // originalList needs at least one item. Example with A, B, C: i = 0 gives C, i = 4
            // gives A, and i = 1 to 3 give A, B, C, so the list becomes C, A, B, C, A.
            if (i + 1 == 1)
                arrayList.add(originalList.get(originalList.size() - 1));
            else if (i + 1 == (originalList.size() + 2))
                arrayList.add(originalList.get(0));
            else arrayList.add(originalList.get(i - 1));
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_view_pager, container, false);
        ImageView iv = view.findViewById(R.id.image);
        ImageView ivDefaultImageType = view.findViewById(R.id.image_default);
        ImageView ivPlay = view.findViewById(R.id.ic_play_icon);
        // Matching ignores case, so both V and v show the play icon.
        if (arrayList.get(position).getObject_type().equalsIgnoreCase("V"))
            ivPlay.setVisibility(View.VISIBLE);
        else ivPlay.setVisibility(View.GONE);

        // The click action gets parentPosition and the banner's own id, not the page position.
        view.setOnClickListener(((HomeActivity) context).onClick(arrayList.get(position).getObject_type(), arrayList.get(position).getObject_id(), arrayList.get(position).getLinkURL(context), parentPosition, title, arrayList.get(position).getId(), arrayList.get(position).getTitle(), categoryName, pageName, arrayList.get(position).getProductZone()));
        // position is the index in the padded list, so page 0 logs index 0 for the copy of the
        // last banner.
        String loggerData = Utils.getLoggerData(String.valueOf(arrayList.get(position).getObject_id()), position, arrayList.get(position).getTitle(), String.valueOf(arrayList.get(position).getGroup_id()));
        ((HomeActivity) context).imageLoaderDisplayImage(arrayList.get(position).getBanner_url(), iv, loggerData, pageName, categoryName, ivDefaultImageType, null);
        container.addView(view);
        return view;
    }
}
