/*
 * Supplies a ViewPager with one page per RegisterationViewPagerBean, each showing that bean's
 * icon, title and message. instantiateItem inflates and attaches a page and returns the page view
 * itself as the key. That lets isViewFromObject match pages by equality and lets destroyItem
 * detach a page by casting the key back to a View.
 */
package com.veldania.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.bean.RegisterationViewPagerBean;

import java.util.List;

public class RegistrationViewPagerAdapter extends PagerAdapter {

    /**
     * Its size is the page count, so it must be non-null before the pager asks for getCount.
     */
    private List<RegisterationViewPagerBean> registerationViewPagerBeanList = null;
    private Context context;

    public RegistrationViewPagerAdapter(List<RegisterationViewPagerBean> registerationViewPagerBeen, Context context) {
        this.registerationViewPagerBeanList = registerationViewPagerBeen;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    @Override
    public int getCount() {
        return registerationViewPagerBeanList.size();
    }


    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_registeration_viewpager, viewGroup, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ivIcon.setImageResource(registerationViewPagerBeanList.get(position).icon);
        tvMessage.setText(registerationViewPagerBeanList.get(position).message);
        tvTitle.setText(registerationViewPagerBeanList.get(position).title);
        // The inflate call above passes false, so the page is attached only here; a PagerAdapter
        // is expected to add the view to the container itself in instantiateItem.
        viewGroup.addView(view);
        return view;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No state is saved, so after recreation every page is rebuilt from the list.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
