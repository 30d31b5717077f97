/*
 * Runs the one-time stage setup after the first layout pass. It sizes the stage as a square of
 * screen width and detaches itself so later layouts skip this. It then loads the current frame,
 * and only after that any image from the launching intent.
 */
package com.galtedor.pipdreamyphoto;

import android.view.ViewTreeObserver;

class StageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final StageScreen screen;

	StageLayoutListener(StageScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onGlobalLayout() {
		
		screen.layoutStageView();
		screen.stageView.setViewSize(screen.screenWidth, screen.screenWidth);
		screen.stageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		screen.stageView.loadFrame(screen.frameStyle, screen);
		
		screen.loadIntentImage();
	
	}
}
