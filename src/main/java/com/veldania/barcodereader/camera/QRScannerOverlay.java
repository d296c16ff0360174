/*
 * Draws a camera viewfinder overlay: a dimmed mask around a central framing rectangle, corner
 * brackets just outside it, and a bitmap strip that slides down inside it. updateFramingRect
 * computes the framing rectangle whenever the view is resized, and every drawing method reads it
 * back through getFramingRect, so nothing is drawn until the first size change. onDraw paints the
 * mask, then the corners, then the strip. The strip step calls invalidate, which keeps the view
 * redrawing frame after frame. The constructors read colours, border width, corner length and the
 * strip drawable from resources, and init builds the three Paints from them.
 */
package com.veldania.barcodereader.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.veldania.R;

/**
 * This class handles animation and drawing the sliding scan line and viewfinder rectangle borders.
 */
public class QRScannerOverlay extends View {
	/**
	 * Alpha values that ramp up and back down; drawLaser steps one entry per call, so with the 80
	 * ms delay a full pulse takes 8 × 80 = 640 ms.
	 */
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final long ANIMATION_DELAY = 80L;
	/**
	 * Framing ratios used by updateFramingRect: portrait sizes the frame from the view width,
	 * while every other orientation sizes it from the view height.
	 */
	private static final float PORTRAIT_WIDTH_RATIO = 0.75f;
	private static final float PORTRAIT_WIDTH_HEIGHT_RATIO = 0.75f;
	private static final float LANDSCAPE_WIDTH_HEIGHT_RATIO = 1.4f;
	private static final float LANDSCAPE_HEIGHT_RATIO = 0.625f;
	/**
	 * Pixels subtracted from a view dimension when the computed frame side would exceed it.
	 */
	private static final int MIN_DIMENSION_DIFF = 70;
	private static final float SQUARE_DIMENSION_RATIO = 0.625f;
	/**
	 * Stays null until updateFramingRect runs on the first size change.
	 */
	private Rect					scannerRect;
	private Context					mContext;
	protected Paint					mlaserPaint;
	protected Paint					outerLayerPaint;
	private final int				laserColor;
	private final int				outerLayerColor;
	private final int				borderColor;
	private final int				rectBorderWidth;
	private final int 				rectLineLength;
	protected Paint					rectBorderPaint;
	private int						scannerAlpha;
	// current top of the sliding scan bitmap; 0 restarts from the frame top
	int topNew = 0;
	private Drawable drawable;


	/**
	 * Strip bitmap rendered from the drawable once, at the width of the frame in place at the
	 * first draw, then reused on every later draw.
	 */
	private Bitmap	 drawBitmap;

	/**
	 * Length of each corner bracket arm, copied from the resource value in init.
	 */
	protected int	mBorderLineLength;
	public QRScannerOverlay(Context context) {
		super(context);
		mContext = context;
		laserColor = getResources().getColor(R.color.laser_color);
		outerLayerColor = getResources().getColor(R.color.outer_layer_color);
		borderColor = getResources().getColor(R.color.border_color);
		rectBorderWidth = getResources().getInteger(R.integer.qr_scanner_border_width);
		rectLineLength = getResources().getInteger(R.integer.qr_scanner_border_length);
		drawable = getResources().getDrawable(R.drawable.rect_shape);
		init();
	}

	public QRScannerOverlay(Context sContext, AttributeSet sAttrs) {
		super(sContext, sAttrs);
		laserColor = getResources().getColor(R.color.laser_color);
		outerLayerColor = getResources().getColor(R.color.outer_layer_color);
		borderColor = getResources().getColor(R.color.border_color);
		rectBorderWidth = getResources().getInteger(R.integer.qr_scanner_border_width);
		rectLineLength = getResources().getInteger(R.integer.qr_scanner_border_length);
		drawable = getResources().getDrawable(R.drawable.rect_shape);
		init();

	}

	/**
	 * When true, updateFramingRect makes a square frame; it defaults to false, which gives a
	 * rectangular one.
	 */
	protected boolean	mSquareViewFinder;

	/**
	 * Must run after the resource fields are read, since each Paint takes its colour or stroke
	 * width from them.
	 */
	private void init() {
		mlaserPaint = new Paint();
		mlaserPaint.setColor(laserColor);
		mlaserPaint.setStyle(Paint.Style.FILL);

		outerLayerPaint = new Paint();
		outerLayerPaint.setColor(outerLayerColor);

		rectBorderPaint = new Paint();
		rectBorderPaint.setColor(borderColor);
		rectBorderPaint.setStyle(Paint.Style.STROKE);
		rectBorderPaint.setStrokeWidth(rectBorderWidth);
		mBorderLineLength = rectLineLength;
	}


	public Rect getFramingRect() {
		return scannerRect;
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		// Nothing to draw until the framing rect has been computed
		if (frame != null) {
			drawViewFinderMask(canvas);
			drawViewFinderBorder(canvas);
			drawBitmap(canvas);
		}
	}

	/**
	 * Covers everything outside the frame with four rectangles: full-width bands above and below,
	 * and side bands between them. The +1 on right and bottom leaves the row and column at
	 * frame.right and frame.bottom uncovered, so the clear area reaches one pixel past the
	 * exclusive Rect edges.
	 */
	public void drawViewFinderMask(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		Rect framingRect = getFramingRect();

		canvas.drawRect(0, 0, width, framingRect.top, outerLayerPaint);
		canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom + 1, outerLayerPaint);
		canvas.drawRect(framingRect.right + 1, framingRect.top, width, framingRect.bottom + 1, outerLayerPaint);
		canvas.drawRect(0, framingRect.bottom + 1, width, height, outerLayerPaint);
	}

	/**
	 * Draws an L-shaped bracket at each corner, placed one pixel outside the frame, with both arms
	 * mBorderLineLength long and running inward along the frame edges.
	 */
	public void drawViewFinderBorder(Canvas canvas) {
		Rect framingRect = getFramingRect();
		// drawing top left corner of rect
		canvas.drawLine(framingRect.left - 1, // Start point x coordinate
				framingRect.top - 1, // Start point y coordinate
				framingRect.left - 1, // End point x coordinate
				((framingRect.top - 1) + mBorderLineLength), // End point y coordinate
				rectBorderPaint); // Paint of the line
		canvas.drawLine(framingRect.left - 1, framingRect.top - 1, (framingRect.left - 1)
				+ mBorderLineLength, framingRect.top - 1, rectBorderPaint);

		// drawing bottom left corner of rect
		canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1, framingRect.left - 1, (framingRect.bottom + 1)
				- mBorderLineLength, rectBorderPaint);
		canvas.drawLine(framingRect.left - 1, framingRect.bottom + 1, (framingRect.left - 1) + mBorderLineLength,
				framingRect.bottom + 1, rectBorderPaint);

		// drawing top right corner of rect
		canvas.drawLine(framingRect.right + 1, framingRect.top - 1, framingRect.right + 1, framingRect.top - 1
				+ mBorderLineLength, rectBorderPaint);
		canvas.drawLine(framingRect.right + 1, framingRect.top - 1, (framingRect.right + 1) - mBorderLineLength,
				framingRect.top - 1, rectBorderPaint);

		// drawing bottom right corner of rect
		canvas.drawLine(framingRect.right + 1, framingRect.bottom + 1, framingRect.right + 1, (
				framingRect.bottom + 1) - mBorderLineLength, rectBorderPaint);
		canvas.drawLine(framingRect.right + 1, framingRect.bottom + 1, (framingRect.right + 1)
				- mBorderLineLength, framingRect.bottom + 1, rectBorderPaint);
	}
	
	/**
	 * Moves the strip down 2 pixels per draw from frame.top until it would pass bottom, the last
	 * position where the whole drawable still fits inside the frame. Example: frame.top 656,
	 * frame.bottom 1263 and a 20-pixel drawable give bottom 1243, so the strip goes 656, 658, …
	 * and is drawn at 1243 once before topNew returns to 0.
	 */
	public void drawBitmap(Canvas canvas) {
		Rect frame = getFramingRect();
		boolean reset = false;
		int bottom = frame.bottom-drawable.getIntrinsicHeight();

		// 0 means restart, so the next position is the frame top.
		if(topNew == 0){
			topNew = frame.top;
		}else if(topNew+2 >= bottom){
			topNew = bottom;
			reset = true;
		}else{
			topNew = topNew+2;
		}
		if(drawBitmap == null){
			drawBitmap = drawableToBitmap(drawable, frame);
		}
		canvas.drawBitmap(drawBitmap, frame.left, topNew, mlaserPaint);


		// Reset only after drawing, so this frame still shows the strip at the bottom.
		if(reset){
			topNew = 0;
		}
		// Requests another onDraw straight away, which drives the animation with no frame delay.
		this.invalidate();
	}

	/**
	 * Draws a 3-pixel bar across the vertical middle of the frame using the next alpha from
	 * SCANNER_ALPHA. It then asks for a redraw of the frame area plus a 10-pixel margin after
	 * ANIMATION_DELAY.
	 */
	public void drawLaser(Canvas canvas) {
		Rect frame = getFramingRect();

		// Draw the laser
		mlaserPaint.setAlpha(SCANNER_ALPHA[scannerAlpha]);
		scannerAlpha = (scannerAlpha + 1) % SCANNER_ALPHA.length;

		int middle = frame.height() / 2 + frame.top;

		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, mlaserPaint);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left - 10, frame.top - 10, frame.right + 10, frame.bottom + 10);
	}

	/**
	 * Recomputes the frame on every resize, which is also what first lets onDraw draw anything.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateFramingRect();
	}
	
	/**
	 * Renders the drawable, stretched to the frame width and kept at its own intrinsic height,
	 * into a new ARGB_8888 bitmap.
	 */
	public Bitmap drawableToBitmap(Drawable drawable, Rect frame) {
		Bitmap bitmap = Bitmap.createBitmap(frame.width(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Classifies the default display by comparing its width and height: equal gives
	 * ORIENTATION_SQUARE, narrower gives PORTRAIT, and anything else gives LANDSCAPE. It uses the
	 * display, not this view's size.
	 */
	public static int getScreenOrientation(Context context) {
		Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return (getOrient.getWidth() == getOrient.getHeight()) ? Configuration.ORIENTATION_SQUARE
				: getOrient.getWidth() < getOrient.getHeight()?Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

	}

	/**
	 * Sizes the frame from the view size and the display orientation, clamps each side to the
	 * view, then centres it. Portrait example with a 1080×1920 view: width 0.75×1080 = 810, height
	 * 0.75×810 = 607 (truncated), offsets (1080−810)/2 = 135 and (1920−607)/2 = 656, giving
	 * Rect(135, 656, 945, 1263). Landscape example with 1920×1080: height 0.625×1080 = 675, width
	 * 1.4×675 = 945.
	 */
	public synchronized void updateFramingRect() {
		Point viewResolution = new Point(getWidth(), getHeight());
		int width;
		int height;
		if (mSquareViewFinder) {
			int orientation = getScreenOrientation(getContext());
			// Square and landscape displays both take the frame size from the view height; only
			// portrait uses the width.
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				width = (int) (SQUARE_DIMENSION_RATIO * getHeight());
			} else {
				width = (int) (SQUARE_DIMENSION_RATIO * getWidth());
			}
			height = width;
		} else {
			int orientation = getScreenOrientation(getContext());
			if (orientation != Configuration.ORIENTATION_PORTRAIT) {
				height = (int) (LANDSCAPE_HEIGHT_RATIO * getHeight());
				width = (int) (LANDSCAPE_WIDTH_HEIGHT_RATIO * height);
			} else {
				width = (int) (PORTRAIT_WIDTH_RATIO * getWidth());
				height = (int) (PORTRAIT_WIDTH_HEIGHT_RATIO * width);
			}
		}
		
		// A side larger than the view is cut to the view size minus MIN_DIMENSION_DIFF, which
		// leaves 35 pixels on each side after centring.
		if (width > getWidth()) {
			width = getWidth() - MIN_DIMENSION_DIFF;
		}
		if (height > getHeight()) {
			height = getHeight() - MIN_DIMENSION_DIFF;
		}

		int leftOffset = (viewResolution.x - width) / 2;
		int topOffset = (viewResolution.y - height) / 2;

		scannerRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
	}
}
