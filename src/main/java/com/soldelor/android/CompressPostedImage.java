/*
 * Turns an image addressed by a URI string into a downscaled, EXIF-rotated JPEG at quality 80
 * under a Kestrelmart folder in the public Pictures directory. Both compressImage variants resolve
 * a file path, read only the bounds, pick a target size fitting 1152x1280, decode with a sample
 * size from calculateInSampleSize, scale the decoded bitmap onto a target-sized canvas, rotate it
 * and write it to a path from getFilename. The one-argument form returns the input URI when it
 * fails; the two-argument form lets early failures propagate and returns the generated path even
 * when writing fails.
 */
package com.soldelor.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressPostedImage {
  Context context;

  public CompressPostedImage(Context context) {
    this.context = context;
  }

  /**
   * On success returns the new file path; any Exception, an output file that cannot be opened, or
   * an OutOfMemoryError reaching the outer catch all yield imageUri instead.
   */
  public String compressImage(String imageUri) {
    try {
      int height;
      int width;
      String filePath = getRealPathFromURI(imageUri);
      BitmapFactory.Options options = new BitmapFactory.Options();
      // First pass only reads the image bounds
      options.inJustDecodeBounds = true;
      if (new File(filePath).exists()) {
        Log.d(getClass().getName(), "file size=====  " + new File(filePath).length());
      }
      // With inJustDecodeBounds set this decodes no pixels and only fills outWidth and outHeight.
      Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, options);
      int actualHeight = options.outHeight;
      int actualWidth = options.outWidth;
      // The integer division happens before the float conversion, e.g. 4000x3000 gives 1 and
      // 3000x4000 gives 0; a zero height throws ArithmeticException, which the outer catch turns
      // into a return of imageUri.
      float imageRatio = actualWidth / actualHeight;
      // Fit into at most 1152x1280 keeping the aspect ratio
      if ((actualHeight > 1280) || (actualWidth > 1152)) {
        // Worked cases: 3000x4000 has ratio 0, so width is 1280/4000*3000 = 960 and height 1280;
        // 4000x3000 has ratio 1, so width is 1152 and height 1152/4000*3000 = 864.
        if (imageRatio < 0.9F) {
          width = (int) (1280.0F / actualHeight * actualWidth);
          height = 1280;
        } else if (imageRatio > 0.9F) {
          width = 1152;
          height = (int) (1152.0F / actualWidth * actualHeight);
        } else {
          height = (int) 1280;
          width = (int) 1152;
        }
      } else {
        height = actualHeight;
        width = actualWidth;
      }
      // outWidth and outHeight still hold the full size from the bounds pass at this point.
      options.inSampleSize = calculateInSampleSize(options, width, height);
      options.inJustDecodeBounds = false;
      options.inPurgeable = true;
      options.inInputShareable = true;
      options.inTempStorage = new byte[16384];
      try {
        // If this runs out of memory, sourceBitmap stays null and the later getWidth call throws,
        // landing in the outer catch.
        sourceBitmap = BitmapFactory.decodeFile(filePath, options);
      } catch (OutOfMemoryError outOfMemoryError) {
        outOfMemoryError.printStackTrace();
      }
      Bitmap scaledBitmap = null;
      try {
        scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      } catch (OutOfMemoryError outOfMemoryError) {
        outOfMemoryError.printStackTrace();
        // Without memory for a target bitmap, the drawing goes onto the decoded bitmap itself.
        scaledBitmap = sourceBitmap;
      } catch (Exception exception) {
        exception.printStackTrace();
        scaledBitmap = sourceBitmap;
      }
      // After the full decode, outWidth and outHeight describe the sampled bitmap, so these
      // factors stretch it to exactly width x height.
      float scaleX = (float) width / options.outWidth;
      float scaleY = (float) height / options.outHeight;
      float middleX = width / 2.0F;
      float middleY = height / 2.0F;
      Matrix scaleMatrix = new Matrix();
      scaleMatrix.setScale(scaleX, scaleY, middleX, middleY);
      Canvas canvas = new Canvas(scaledBitmap);
      canvas.setMatrix(scaleMatrix);
      // The bitmap is centred on the target's midpoint, and the matrix scales about that same
      // point, so the result fills the canvas.
      float left = middleX - sourceBitmap.getWidth() / 2;
      float top = middleY - sourceBitmap.getHeight() / 2;
      Paint paint = new Paint(2);
      canvas.drawBitmap(sourceBitmap, left, top, paint);
      try {
        // EXIF orientations 6, 3 and 8 become 90, 180 and 270 degree turns; any other value,
        // including the default 0 for a missing tag, keeps an identity matrix and leaves the image
        // unrotated.
        int orientation = new ExifInterface(filePath).getAttributeInt("Orientation", 0);
        Matrix rotationMatrix = new Matrix();
        if (orientation == 6) {
          rotationMatrix.postRotate(90.0F);
        } else if (orientation == 3) {
          rotationMatrix.postRotate(180.0F);
        } else if (orientation == 8) {
          rotationMatrix.postRotate(270.0F);
        }
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotationMatrix, true);
      } catch (IOException ioException) {
        ioException.printStackTrace();
      } catch (OutOfMemoryError outOfMemoryError) {
        outOfMemoryError.printStackTrace();
      }
      String filename = getFilename();
      try {
        FileOutputStream outputStream = new FileOutputStream(filename);
        try {
          Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
          // The stream is closed in the finally block even if compress throws.
          scaledBitmap.compress(compressFormat, 80, outputStream);
        } finally {
          outputStream.close();
        }
        // Bitmaps are recycled only after the write; the isRecycled checks cover the case where
        // sourceBitmap and scaledBitmap are one object.
        if ((scaledBitmap != null) && (!scaledBitmap.isRecycled())) {
          scaledBitmap.recycle();
        }
        if ((sourceBitmap != null) && (!sourceBitmap.isRecycled())) {
          sourceBitmap.recycle();
        }
        return filename;
      } catch (FileNotFoundException fileNotFoundException) {
        fileNotFoundException.printStackTrace();
        // When the output file cannot be opened, the input URI is returned instead.
        return imageUri;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      return imageUri;
    } catch (OutOfMemoryError outOfMemoryError) {
    }
    return imageUri;
  }

  /**
   * Same pipeline without the outer catch: failures before the write propagate to the caller, and
   * an IOException while writing is only logged before the generated path is returned anyway.
   */
  public String compressImage(String imageUri, int unusedParam) {
    String filePath = getRealPathFromURI(imageUri);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // First pass only reads the image bounds
    options.inJustDecodeBounds = true;
    Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath, options);
    int actualHeight = options.outHeight;
    int actualWidth = options.outWidth;
    float imageRatio = actualWidth / actualHeight;
    int width;
    int height;
    // Fit into at most 1152x1280 keeping the aspect ratio
    if ((actualHeight > 1280) || (actualWidth > 1152)) {
      if (imageRatio < 0.9F) {
        width = (int) (1280.0F / actualHeight * actualWidth);
        height = 1280;
      } else if (imageRatio > 0.9F) {
        width = 1152;
        height = (int) (1152.0F / actualWidth * actualHeight);
      } else {
        height = (int) 1280;
        width = (int) 1152;
      }
    } else {
      height = actualHeight;
      width = actualWidth;
    }
    options.inSampleSize = calculateInSampleSize(options, width, height);
    options.inJustDecodeBounds = false;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inTempStorage = new byte[16384];
    try {
      sourceBitmap = BitmapFactory.decodeFile(filePath, options);
    } catch (OutOfMemoryError outOfMemoryError) {
      outOfMemoryError.printStackTrace();
    }
    Bitmap scaledBitmap = null;
    try {
      scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError outOfMemoryError) {
      outOfMemoryError.printStackTrace();
    }
    float scaleX = (float) width / options.outWidth;
    float scaleY = (float) height / options.outHeight;
    float middleX = width / 2.0F;
    float middleY = height / 2.0F;
    Matrix scaleMatrix = new Matrix();
    scaleMatrix.setScale(scaleX, scaleY, middleX, middleY);
    // Drawing is skipped when decoding or allocation ran out of memory and left either bitmap
    // null.
    if ((scaledBitmap != null) && (sourceBitmap != null)) {
      Canvas canvas = new Canvas(scaledBitmap);
      canvas.setMatrix(scaleMatrix);
      float left = middleX - sourceBitmap.getWidth() / 2;
      float top = middleY - sourceBitmap.getHeight() / 2;
      Paint paint = new Paint(2);
      canvas.drawBitmap(sourceBitmap, left, top, paint);
    }
    // Then the decoded source itself is rotated and saved, as compressImage(String) does.
    if (scaledBitmap == null) {
      scaledBitmap = sourceBitmap;
    }
    try {
      int orientation = new ExifInterface(filePath).getAttributeInt("Orientation", 0);
      Matrix rotationMatrix = new Matrix();
      if (orientation == 6) {
        rotationMatrix.postRotate(90.0F);
      } else if (orientation == 3) {
        rotationMatrix.postRotate(180.0F);
      } else if (orientation == 8) {
        rotationMatrix.postRotate(270.0F);
      }
      int bitmapWidth = scaledBitmap.getWidth();
      int bitmapHeight = scaledBitmap.getHeight();
      scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, bitmapWidth, bitmapHeight, rotationMatrix, true);
    } catch (IOException ioException) {
      ioException.printStackTrace();
    } catch (OutOfMemoryError outOfMemoryError) {
      outOfMemoryError.printStackTrace();
    }
    String filename = getFilename();
    try {
      FileOutputStream outputStream = new FileOutputStream(filename);
      try {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        scaledBitmap.compress(compressFormat, 80, outputStream);
      } finally {
        outputStream.close();
      }
      if ((scaledBitmap != null) && (!scaledBitmap.isRecycled())) {
        scaledBitmap.recycle();
      }
      if ((sourceBitmap != null) && (!sourceBitmap.isRecycled())) {
        sourceBitmap.recycle();
      }
      return filename;
    } catch (FileNotFoundException fileNotFoundException) {
      fileNotFoundException.printStackTrace();
    } catch (IOException ioException) {
      ioException.printStackTrace();
    }
    return filename;
  }

  /**
   * Takes the _data column of the first row the resolver returns; with no cursor, the parsed URI's
   * own path is used.
   */
  private String getRealPathFromURI(String contentUri) {
    Uri uri = Uri.parse(contentUri);
    Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
    if (cursor == null) {
      return uri.getPath();
    }
    try {
      cursor.moveToFirst();
      return cursor.getString(cursor.getColumnIndex("_data"));
    } finally {
      cursor.close();
    }
  }

  /**
   * Uses the smaller rounded ratio of actual to requested size, then raises it until the sampled
   * pixel count is at most twice reqWidth*reqHeight; an image already within the request gives 1.
   */
  public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;
    // E.g. 4000x3000 to 1152x864: both ratios round 3.47 to 3, and 12,000,000/9 = 1,333,333 is
    // under the cap 1,990,656, so the result is 3.
    if ((height > reqHeight) || (width > reqWidth)) {
      int heightRatio = Math.round((float) height / reqHeight);
      int widthRatio = Math.round((float) width / reqWidth);
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    }
    // Keep sampling down until the pixel count is at most twice the requested one
    float totalPixels = width * height;
    float totalReqPixelsCap = reqWidth * reqHeight * 2;
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
      inSampleSize++;
    }
    return inSampleSize;
  }

  /**
   * Creates the folder if needed and names the file by System.currentTimeMillis(), so two calls in
   * the same millisecond return the same path.
   */
  public String getFilename() {
    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Kestrelmart");
    if (!directory.exists()) {
      directory.mkdirs();
    }
    StringBuilder pathBuilder = new StringBuilder(String.valueOf(directory.getAbsolutePath())).append("/").append(System.currentTimeMillis());
    pathBuilder.append(".jpg");
    return pathBuilder.toString();
  }
}
