package com.veldania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.FullScreenImageActivity;
import com.veldania.activities.VideoViewActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Image gallery of the product page. Like FullScreenImagePagerAdapter it pads the images with
 * the last one in front and the first one behind, so that the page listener of the product page
 * can loop; page 1 is the first real image. An entry without an http scheme is a YouTube video
 * code and shows the video's thumbnail. A tap opens the full screen gallery, or the video.
 */
public class CircularPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final String[] imageUrls;
    private final String[] pageUrls;
    private final boolean isWholesale;
    private final String productId;
    private final int exclusiveInfo;
    private final ImageLoader imageLoader;
    private ImageView currentImage;
    private String videoUrl;

    public CircularPagerAdapter(Activity activity, String[] imageUrls, boolean isWholesale, String productId, int exclusiveInfo) {
        this.activity = activity;
        this.imageUrls = imageUrls == null ? new String[0] : imageUrls;
        this.isWholesale = isWholesale;
        this.productId = productId;
        this.exclusiveInfo = exclusiveInfo;
        this.imageLoader = VolleySingleton.getInstance(activity).getImageLoader();

        int length = this.imageUrls.length;
        if (length > 0) {
            pageUrls = new String[length + 2];
            System.arraycopy(this.imageUrls, 0, pageUrls, 1, length);
            pageUrls[0] = this.imageUrls[length - 1];
            pageUrls[length + 1] = this.imageUrls[0];
        } else {
            pageUrls = new String[0];
        }
    }

    @Override
    public int getCount() {
        return pageUrls.length;
    }

    /**
     * The image of the page now shown, so the product page can grey it out; null for a video
     * page or before the first page is set.
     */
    public ImageView getImg() {
        return currentImage;
    }

    /**
     * The full url of the product video whose code sits in the gallery.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View layout = activity.getLayoutInflater().inflate(R.layout.item_pdp_image_page, container, false);
        ImageView imageView = layout.findViewById(R.id.iv_pdp_image);
        RelativeLayout rlVideo = layout.findViewById(R.id.rl_pdp_video);
        ImageView ivVideoThumb = layout.findViewById(R.id.iv_pdp_video_thumb);
        TextView tvWholesale = layout.findViewById(R.id.tv_pdp_wholesale_tag);
        TextView tvExclusive = layout.findViewById(R.id.tv_pdp_exclusive_tag);

        tvWholesale.setVisibility(isWholesale ? View.VISIBLE : View.GONE);
        tvExclusive.setVisibility(exclusiveInfo == 1 ? View.VISIBLE : View.GONE);

        final String url = pageUrls[position];
        if (Utils.objectValidator(url) && !url.startsWith("http")) {
            // A YouTube video code: show its thumbnail, a tap plays it.
            rlVideo.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageLoader.get("https://img.youtube.com/vi/" + url + "/0.jpg",
                    ImageLoader.getImageListener(ivVideoThumb, R.drawable.default_image, R.drawable.default_image));
            ivVideoThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appattribution", "PDP|Click|VideoImageGallery");
                        map.put("&&products", ";" + productId);
                        if (videoUrl != null) {
                            map.put("video_url", videoUrl);
                        }
                        OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(activity, VideoViewActivity.class);
                    intent.putExtra("yt_code", url);
                    activity.startActivity(intent);
                }
            });
        } else {
            rlVideo.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (Utils.objectValidator(url)) {
                imageLoader.get(url, ImageLoader.getImageListener(imageView, R.drawable.default_image, R.drawable.default_image));
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 0 and the last page are the padding copies of the last and first image.
                    int realPosition = position - 1;
                    if (realPosition < 0) {
                        realPosition = imageUrls.length - 1;
                    } else if (realPosition >= imageUrls.length) {
                        realPosition = 0;
                    }
                    Intent intent = new Intent(activity, FullScreenImageActivity.class);
                    intent.putExtra("mPosition", realPosition);
                    intent.putExtra("mImageArray", imageUrls);
                    intent.putExtra("screenname", "pdp");
                    activity.startActivity(intent);
                }
            });
        }
        layout.setTag(imageView.getVisibility() == View.VISIBLE ? imageView : null);
        container.addView(layout);
        return layout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof View) {
            Object tag = ((View) object).getTag();
            currentImage = tag instanceof ImageView ? (ImageView) tag : null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
