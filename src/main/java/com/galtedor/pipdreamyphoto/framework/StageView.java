package com.galtedor.pipdreamyphoto.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galtedor.pipdreamyphoto.R;

/**
 * Canvas for a collage: an optional background, the PhotoLayer list, then the frame overlay drawn
 * on top so its opaque parts hide the layer edges.
 */
public class StageView extends View {

	private Bitmap topBitmap;
	private Rect srcRect;
	private int viewWidth, viewHeight;
	private ImageLayerList layerList;
	private Rect destRect;
	private Rect frameRect;

	private Bitmap backgroundImage;

	public StageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public StageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StageView(Context context) {
		super(context);
		init();
	}

	/**
	 * Draws given bitmap to destination rectangle. It sets image in center and
	 * scales it to cover the rectangle.
	 * 
	 * @param canvas
	 * @param bitmap
	 * @param destRect
	 */
	private void drawBitmapFit(Canvas canvas, Bitmap bitmap, Rect destRect) {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Taking the larger of the two ratios makes the bitmap cover destRect fully, cropping the
		// overflow. A 100x50 bitmap into 200x200 scales by 4 to 400x200.
		float scale = Math.max(destRect.width() / rect.width(), destRect.height()
				/ rect.height());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.mapRect(rect);
		// Centres the scaled rectangle on destRect so the crop is even on both sides.
		rect.offsetTo(destRect.centerX() - rect.centerX(), destRect.centerY()
				- rect.centerY());
		canvas.drawBitmap(bitmap, null, rect, null);
	}

	/**
	 * Returns PhotoLayer associated with given position from layer pool
	 * 
	 * @param position
	 * @return
	 */
	public PhotoLayer getLayer(int position) {
		return (PhotoLayer) layerList.getLayers().get(position);
	}

	/**
	 * Initailizes frame and all layer reference rectangle.
	 */
	private void init() {
		// All frame and shape coordinates are authored against this 480x480 reference square.
		frameRect = new Rect(0, 0, 480, 480);
		layerList = new ImageLayerList();
		setClickable(true);
		// Software layer, so that the clipPath calls in PhotoLayer.draw are honoured.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * Load new layers from FrameCatalog feeding an ImageLayerList with
	 * PhotoLayer of different clip regions
	 * 
	 * @param position
	 */
	public void loadFrame(int position, LayerTouchListener listener) {

		// Sets the overlay first, because it computes destRect and each new layer below is
		// positioned from getFrameDestRect().
		FrameSpec frame = (FrameSpec) FrameCatalog.loadFrames().get(position);
		setTopLayerBitmap(BitmapFactory.decodeResource(getResources(),
				frame.getImageRes()));
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_add_photo);
		// Stops at the shorter of the rects and angles lists, so a spec with fewer angles creates
		// fewer layers.
		for (int i = 0; i < frame.getRects().size()
				&& i < frame.getAngles().size(); i++) {
			PhotoLayer l = new PhotoLayer(bmp, 1, 1, 0, (Rect) frame.getRects().get(i),
					frameRect, getFrameDestRect(),
					(Path) frame.getPaths().get(i), listener);
			l.setRotation((Float) frame.getAngles().get(i));
			addLayer(l);
		}
	}

	/**
	 * Sets an overlay frame image as top most layer and also puts all PhotoLayer
	 * in same order.
	 * 
	 * @param frame
	 */
	public void setFrameImage(FrameSpec frame) {
		if (topBitmap != null) {
			topBitmap.recycle();
			topBitmap = null;
			System.gc();
		}
		topBitmap = BitmapFactory.decodeResource(getResources(),
				frame.getImageRes());
		// srcRect must already exist, so setTopLayerBitmap or loadFrame has to run before this.
		srcRect.set(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
		// Uses the current view size, unlike setTopLayerBitmap, which uses the stored viewWidth
		// and viewHeight.
		destRect = RectUtils.layoutRect(srcRect, getWidth(), getHeight(), true,
				false);
		layerList.applyFrame(frame, frameRect, destRect);
		invalidate();
	}

	/**
	 * Add a PhotoLayer to pool
	 * 
	 * @param layer
	 */
	public void addLayer(PhotoLayer layer) {
		layerList.addLayer(layer);
	}

	/**
	 * Caputures StageVIew current view as a bitmap.
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		setDrawingCacheEnabled(true);
		// Crops the drawing cache to the frame area, so the result has the frame's laid-out size
		// and not the whole view.
		Bitmap bmp = Bitmap.createBitmap(getDrawingCache(), destRect.left,
				destRect.top, destRect.width(), destRect.height());
		System.gc();
		setDrawingCacheEnabled(false);

		return bmp;
	}

	/**
	 * Returns the destination rectangle of frame image in StageView.
	 * 
	 * @return
	 */
	public Rect getFrameDestRect() {
		return destRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters: background, then layers, then the overlay last, so the frame covers the
		// layers.
		if (backgroundImage != null)
			drawBitmapFit(canvas, backgroundImage, destRect);
		layerList.drawAll(canvas);
		if (topBitmap != null) {
			canvas.drawBitmap(topBitmap, srcRect, destRect, null);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps a size given earlier through setViewSize; only fills in the measured size when
		// none was set.
		if (viewWidth == 0 || viewHeight == 0) {
			viewWidth = w;
			viewHeight = h;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		layerList.onTouch(event);
		invalidate();
		// Always consumes the event so that move and up events keep arriving after a down.
		return true;
	}

	public void setTopLayerBitmap(Bitmap bitmap) {
		topBitmap = bitmap;
		srcRect = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
		// With useDestRect true and fit false, the overlay is stretched to the whole view size and
		// centred at the origin.
		destRect = RectUtils.layoutRect(srcRect, viewWidth, viewHeight, true,
				false);
	}

	/**
	 * Sets background image to be used for collage frame image
	 * 
	 * @param bitmap
	 */
	public void setbackgroundImage(Bitmap bitmap) {
		backgroundImage = bitmap;
		this.invalidate();
	}
}
