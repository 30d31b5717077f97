/*
 * Callbacks that PhotoLayer invokes on a press and on a quick second tap.
 */
package com.galtedor.pipdreamyphoto.framework;

public interface LayerTouchListener {

	public void onLayerReleased(PhotoLayer layer);
	public void onLayerPressed(PhotoLayer layer);
}
