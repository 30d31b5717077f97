package com.galtedor.pipdreamyphoto.framework;

/**
 * listener interface to get selected frame's position and layer specification in FrameSpec
 *
 */
public interface FrameSelectListener {

	/**
	 * The position is the index into FrameCatalog.loadFrames().
	 */
	public void onFrameSelected(FrameSpec frameSpecification,int position);
}
