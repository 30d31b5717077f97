package com.galtedor.pipdreamyphoto.framework;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered collection of PhotoLayers. List order is both the draw order and the hit-test priority.
 */
public class ImageLayerList {

	private List layers = new ArrayList();
	private PhotoLayer selected;

	/**
	 * Returns the PhotoLayer which is touched by Mouse in some way
	 * 
	 * @param event
	 * @return
	 */
	public PhotoLayer hitTest(MotionEvent event) {
		PhotoLayer layer = null;
		for (int i = 0; i < layers.size(); i++) {
			// Tests the unrotated layer rectangle, not the clip shape, so touches in the
			// rectangle's corners outside the shape still hit.
			if (((PhotoLayer) layers.get(i)).getRect().contains(
					(int) event.getX(), (int) event.getY())) {
				Log.e("touch", "image touched");
				layer = (PhotoLayer) layers.get(i);
				// The first match in list order wins, even though later layers are drawn above it.
				break;
			}
		}
		return layer;
	}

	/**
	 * Returns the PhotoLayer List
	 * 
	 * @return
	 */
	public List getLayers() {
		return layers;
	}

	/**
	 * Draws whole list of layers on StageView.
	 * 
	 * @param canvas
	 */
	public void drawAll(Canvas canvas) {
		for (int i = 0; i < layers.size(); i++)
			((PhotoLayer) layers.get(i)).draw(canvas);
	}

	/**
	 * Relayouts current layers with the style given by frameSpecification
	 * 
	 * @param frameSpecification
	 * @param referenceRect
	 * @param destRect
	 */
	public void applyFrame(FrameSpec frameSpecification, Rect referenceRect,
			Rect destRect) {
		// Index i of every spec list maps to layer i. The spec needs at least as many entries as
		// there are layers, or get(i) throws.
		for (int i = 0; i < layers.size(); i++)
			((PhotoLayer) layers.get(i)).relayout(
					(Rect) frameSpecification.getRects().get(i), referenceRect,
					destRect, (Path) frameSpecification.getPaths().get(i),
					(Float) frameSpecification.getAngles().get(i));

	}

	/**
	 * Adds a new PhotoLayer to LayerList
	 * 
	 * @param layer
	 */
	public void addLayer(PhotoLayer layer) {
		layers.add(layer);
	}

	/**
	 * Forwards touch to the selected PhotoLayer
	 * 
	 * @param event
	 */
	public void onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The target is chosen only on ACTION_DOWN. Later events in the gesture go to the same
			// layer, even if the finger leaves it.
			selected = hitTest(event);
		}

		if (selected != null)
			selected.dispatchTouch(event);
	}
}
