package com.galtedor.pipdreamyphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the device: launches the app from its launcher intent, or with
 * -Dimage=FILE opens that file as a VIEW of image/*, lets the first layout and the decode run,
 * then writes the screen to target/screen.png. Run: mvn test -Dtest=Start [-Dimage=photo.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Decodes run on the main thread here, so the screen shows their result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		String image = System.getProperty("image");
		// Without -Dimage the launcher intent is used; the file is made absolute, since a file URI
		// needs an absolute path.
		Intent intent = image == null
				? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(Intent.ACTION_VIEW).setDataAndType(
						Uri.fromFile(new File(image).getAbsoluteFile()), "image/*");
		// The activity is whichever one the manifest resolves the intent to, so no class is named
		// here.
		ComponentName component = intent.resolveActivity(context.getPackageManager());
		Activity activity = Robolectric.buildActivity(
				Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		// Runs the first layout and the decode before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// A relative path, so the run must start where target exists, as mvn does from the project
		// root.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
