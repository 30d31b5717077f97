/*
 * Dialog button handler that closes its dialog and takes no other action on the screen.
 */
package com.galtedor.pipdreamyphoto;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
	final StageScreen screen;
	
	CancelClickListener(StageScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.dismiss();
	}

}
