/*
 * Shows one chat image full screen with its caption, taken from the first media entry of the
 * ConversationItem passed as the "message" extra. The caption is shown only when present. When the
 * media has a local path, the file is decoded through ChatCache scaled toward 300×300, falling
 * back to default_image if the file is missing; otherwise the image is fetched by URL through the
 * Volley ImageLoader. Any exception during setup shows an "Image not found" toast and closes the
 * activity.
 */
package com.veldania.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.soldelor.android.Utilities;
import com.soldelor.sdk.pojo.ConversationItem;
import com.soldelor.sdk.pojo.Media;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.network.VolleySingleton;

import java.io.File;

public class FullViewScreen extends VeldaniaBaseActivity{

	private ImageView image;
	private TextView captionTxt; 
	private ProgressBar spinner;
	private ConversationItem message;
	ImageLoader volleyimgLoader;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.fullview);
			try
			{
				volleyimgLoader = VolleySingleton.getInstance(FullViewScreen.this).getImageLoader();
				image = (ImageView) findViewById(R.id.image);
				captionTxt = (TextView) findViewById(R.id.captionTxt);
				spinner = (ProgressBar) findViewById(R.id.loading);
				message = (ConversationItem) getIntent().getSerializableExtra("message");
				
			    if(message.getMel().get(0)!=null && ((Media) message.getMel().get(0)).getCaption()!=null)
			    	captionTxt.setText(((Media) message.getMel().get(0)).getCaption());
				else 
					captionTxt.setVisibility(View.GONE);
				
			    if(message.getMel().get(0)!=null && ((Media) message.getMel().get(0)).getlPath()!=null)
			    {
				   if(new File(((Media) message.getMel().get(0)).getlPath().replaceAll("file:/+", "")).exists())
					   image.setImageBitmap(ChatCache.getInstance().getBitmapFromPath("file://"+((Media) message.getMel().get(0)).getlPath().replaceAll("file:/+", ""), 300, 300));
				   else{
					   Bitmap image2 = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
					   image.setImageBitmap(image2);
				   }
			    }
			    else{
			    	// The remote URL is the media base URL plus its path, decoded, with everything
			    	// from the first '?' dropped, e.g. "a/b.jpg?x=1" becomes "a/b.jpg", then
			    	// decoded once more; default_image serves as both the placeholder and the
			    	// error image.
			    	String allmedia[] = Utilities.decodeUrl(((Media) message.getMel().get(0)).getmBUrl()+((Media) message.getMel().get(0)).getmUrl()).split("\\?");
			    	volleyimgLoader.get(Utilities.decodeUrl(allmedia[0]), ImageLoader.getImageListener(image, R.drawable.default_image,R.drawable.default_image));
			    }
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(FullViewScreen.this, "Image not found", Toast.LENGTH_SHORT).show();
				finish();
			}
	 }
}
