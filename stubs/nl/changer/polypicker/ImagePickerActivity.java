/*
 * Stand-in for the multi-image picker library's activity, which no registry serves: a plain
 * activity that ImagePickerLauncher can start with its extras. It picks nothing.
 */
package nl.changer.polypicker;

import android.app.Activity;

public class ImagePickerActivity extends Activity {
}
