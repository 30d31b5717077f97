/*
 * Reports the frame on the dialog pager's current page and that page's index to the dialog's
 * listener, then dismisses the dialog.
 */
package com.galtedor.pipdreamyphoto.framework;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
	final FrameDialog frameDialog;

	DoneClickListener(FrameDialog frameDialog) {
		this.frameDialog = frameDialog;
	}

	@Override
	public void onClick(View v) {
		frameDialog.listener.onFrameSelected(
				(FrameSpec) frameDialog.frames.get(frameDialog.pager
						.getCurrentItem()), frameDialog.pager.getCurrentItem());
		frameDialog.dialog.dismiss();
	}
}
