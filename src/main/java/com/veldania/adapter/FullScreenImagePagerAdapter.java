/*
 * Pages through full-screen gallery entries, each either an image URL loaded with Volley's
 * ImageLoader or a YouTube code shown as a thumbnail that opens VideoViewActivity. The constructor
 * builds pageIDsArray with one extra page at each end to allow wrap-around paging, while a single
 * entry gives just one page. instantiateItem inflates each page and adds it to the ViewPager, and
 * destroyItem removes it.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.veldania.R;
import com.veldania.activities.VideoViewActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class FullScreenImagePagerAdapter extends PagerAdapter {

    /**
     * Holds the padded page count; stays 0 for a null or empty array, which also leaves
     * pageIDsArray null.
     */
    private int count = 0;
    private String[] imageArray;
    private String[] pageIDsArray;
    private Activity activity;
    private ImageLoader imageLoader;

    public FullScreenImagePagerAdapter(Activity activity, String[] imageArray) {
        this.activity = activity;
        this.imageArray = imageArray;
        this.imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
        int arr_length = (imageArray == null) ? 0 : imageArray.length;
        if (imageArray != null && arr_length > 0) {

            // pad both ends with the opposite edge image for wrap-around paging
            count = arr_length + 2;
            // For [A, B, C], count is 5 and the filled array reads [C, A, B, C, A].
            pageIDsArray = new String[count];

            for (int i = 0; i < arr_length; i++) {
                pageIDsArray[i + 1] = imageArray[i];
            }
            pageIDsArray[0] = imageArray[arr_length - 1];
            pageIDsArray[count - 1] = imageArray[0];
        }

    }

    @Override
    public int getCount() {
        // With one entry, only position 0 is paged, and pageIDsArray[0] holds that entry because
        // both padding copies equal it.
        return (imageArray != null && imageArray.length == 1) ? 1 : count;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View layout = activity.getLayoutInflater().inflate(R.layout.item_full_screen_activity, null);
        ImageView imageView = layout.findViewById(R.id.article_image_zoom);
        
        RelativeLayout rlVideoLayout = layout.findViewById(R.id.rl_videolayout);
        ImageView imYoutube = layout.findViewById(R.id.im_youtube);
       
        if (Utils.objectValidator(pageIDsArray[position])) {
        	 imageLoader.get(pageIDsArray[position], ImageLoader.getImageListener(imageView, R.drawable.default_image, R.drawable.default_image));
        }
      
        // entries without an http scheme are YouTube video codes
        if(Utils.objectValidator(pageIDsArray[position]) && !pageIDsArray[position].startsWith("http"))
        {
        	rlVideoLayout.setVisibility(View.VISIBLE);
        	imageView.setVisibility(View.GONE);
        	final String ytCode = pageIDsArray[position];
        	
        	// The thumbnail URL is built from the code on the YouTube image host, using the 0.jpg
        	// frame.
        	imageLoader.get("https://img.youtube.com/vi/"+ytCode+"/0.jpg", ImageLoader.getImageListener(imYoutube, R.drawable.default_image, R.drawable.default_image));
   				  
        	imYoutube.setOnClickListener(new View.OnClickListener() 
        	{
				
				@Override
				public void onClick(View v)
				{
					// A tracking failure is caught so it cannot stop the video from opening.
					try
					{
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("appattribution", "PDP|Click|VideoImageGallery|Fullscreen");
						OmnitureTrackingHelper.trackAction(activity, "pdp video tapped", map);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					// The video code is passed under the extra key yt_code.
					Intent intent = new Intent(activity, VideoViewActivity.class);
					intent.putExtra("yt_code", ytCode);
					activity.startActivity(intent);
				}
			});
        }
        else
        {
        	rlVideoLayout.setVisibility(View.GONE);
        	imageView.setVisibility(View.VISIBLE);
        }
        
        ((ViewPager) container).addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated layout itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means this adapter saves no pager state.
        return null;
    }
}
