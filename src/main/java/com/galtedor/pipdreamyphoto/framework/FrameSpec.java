package com.galtedor.pipdreamyphoto.framework;

import java.util.List;

/**
 * Parallel lists: entry i of rects, angles and paths describes layer i.
 */
public class FrameSpec {

	// Reference integer id of overlay frame image
	private int imageRes;
	// List of clip rectangle of image layers
	private List rects;
	// List of rotation angles to be applied on image clip rectangle.
	private List angles;

	// List of paths to clip image layers of given shape.
	private List paths;

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public void setRects(List rects) {
		this.rects = rects;
	}

	public List getRects() {
		return rects;
	}

	public void setAngles(List angles) {
		this.angles = angles;
	}

	public List getAngles() {
		return angles;
	}

	public void setPaths(List paths) {
		this.paths = paths;
	}

	public List getPaths() {
		return paths;
	}

}
