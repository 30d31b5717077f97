/*
 * Handles the SAVE button of the save dialog. It reads the typed file name and starts a
 * SaveImageTask when that name is non-empty and a bitmap was captured. The dialog is dismissed
 * either way.
 */
package com.galtedor.pipdreamyphoto;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.galtedor.pipdreamyphoto.utils.SaveImageTask;

class SaveClickListener implements DialogInterface.OnClickListener
{
	
	final StageScreen screen;
	final Bitmap bitmap;
	final EditText nameField;
	
	SaveClickListener(StageScreen screen, EditText nameField, Bitmap bitmap)
	{
		this.screen = screen;
		this.nameField = nameField;
		this.bitmap = bitmap;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		String filename = nameField.getText().toString();
		// An empty name or a null bitmap means nothing is saved.
		if (filename != null && filename.length() > 0 && bitmap !=null) {
			new SaveImageTask(screen, bitmap, filename).execute();
		}
		dialog.dismiss();
		
	}
}
