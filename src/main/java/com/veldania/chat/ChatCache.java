package com.veldania.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

public class ChatCache implements ImageLoader.ImageCache {
	int width = 0;
	int height = 0;
	@Override
	public Bitmap getBitmap(String arg0) {
		if (arg0.contains("file://")) {
			arg0 = arg0.substring(arg0.indexOf("file://") + 7);

			return getResizeBitmap(arg0);
		}

		return null;
	}

	static ChatCache chatCache;

	public static ChatCache getInstance() {
		if (ChatCache.chatCache == null) {
			chatCache = new ChatCache();
		}
		return chatCache;
	}

	public  Bitmap getBitmapFromPath(String path, int width, int height) {
		// The target size is kept on the shared instance, so a later getBitmap call reuses the
		// last width and height.
		this.width = width;
		this.height = height;
		return getBitmap(path);
	}

	private  Bitmap getResizeBitmap(String filePath) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image dimensions without allocating pixels, so the sample size can be
		// chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// Calculate inSampleSize
		options.inSampleSize = getInSampleSize(options, width, height);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	  private  int getInSampleSize(BitmapFactory.Options options,
              int reqWidth, int reqHeight) {

		  // Falls back to a 200x200 target while either stored field is still zero.
		  if(width==0 || height==0){
			  reqWidth = 200;
			  reqHeight = 200;
		  }
		  
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			// Picks the largest power of two that keeps both halves above the target, e.g.
			// 1600x1200 against 200x200 gives halves 800x600 and a sample size of 4.
			if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
			&& (halfWidth / inSampleSize) > reqWidth) {
			inSampleSize *= 2;
			}
			}

			return inSampleSize;
  }
	@Override
	public void putBitmap(String arg0, Bitmap arg1) {

	}

public interface LoadBitmaplisners
    {
        void onResponse(Bitmap response); 
    }

}
