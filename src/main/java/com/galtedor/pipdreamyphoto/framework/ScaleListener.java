package com.galtedor.pipdreamyphoto.framework;

/**
 * Gets the detector itself; the running scale comes from getScale.
 */
public interface ScaleListener {

	/**
	 * Called during each move of a two-finger pinch.
	 */
	public void onScale(ScaleDetector detector);
}
