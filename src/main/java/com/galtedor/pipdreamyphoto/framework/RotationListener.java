/*
 * Receives each rotation update, and the detector passed in supplies getAngle.
 */
package com.galtedor.pipdreamyphoto.framework;

public interface RotationListener {

	public void onRotate(RotationDetector detector);
}
