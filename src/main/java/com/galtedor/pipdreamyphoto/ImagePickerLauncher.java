/*
 * Starts the polypicker image picker for a result, passing the selection limit. Multiple selection
 * is turned on only when more than one image is allowed, and the result returns to act under
 * requestCode.
 */
package com.galtedor.pipdreamyphoto;

import android.app.Activity;
import android.content.Intent;

import nl.changer.polypicker.ImagePickerActivity;

public class ImagePickerLauncher
{
    public static void launchImagePicker(Activity act, int numImages, int requestCode){
        Intent intent = new Intent(act, ImagePickerActivity.class);
        intent.putExtra("nl.changer.polypicker.extra.selection_limit", numImages);
        intent.putExtra("ismultipleselectio", numImages > 1);
        act.startActivityForResult(intent, requestCode);
    }
}
