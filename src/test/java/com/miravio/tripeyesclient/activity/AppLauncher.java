/*
 * Runs as a single Robolectric test that shows the app's first real screen. It starts StubServer
 * on the port from the app's string resources, resolves the launcher activity through the package
 * manager, and polls the main looper for another started activity, which it then builds in place
 * of the first. Whatever screen is current at the end is drawn into a bitmap and written as a PNG.
 * The server is stopped in finally, even when a step throws.
 */
package com.miravio.tripeyesclient.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The README's start command: starts the server stand-in where the app's settings point, launches
 * the app's launcher activity under Robolectric, lets it hand over, prints the screen that shows and
 * saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer server = new StubServer(Integer.parseInt(app.getString(R.string.port)), "stubs/server-data.json");
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The class is loaded by name from the launch intent, so the test follows whichever
			// activity the manifest marks as launcher.
			Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			System.out.println("Launched " + screen.getLocalClassName());
			// Idles the main looper every 50 ms for up to 15 seconds, so the launcher's posted
			// work can run and start the next screen.
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					// Only the first hand-over is followed; the loop breaks right after building
					// it.
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					shadowOf(Looper.getMainLooper()).idle();
					break;
				}
			}
			View decor = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The target directory must already exist, because FileOutputStream does not create
			// it.
			File png = new File("target", screen.getLocalClassName() + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Showing " + screen.getLocalClassName() + ", screenshot " + png.getPath());
		} finally {
			server.stop();
		}
	}
}
