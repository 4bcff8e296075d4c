package com.mobile.keralatourism;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: the launcher intent opens DefaultActivity, each activity
 * the app starts is followed, the downloads finish, and the screen's texts are printed and saved
 * as target/launcher.png. Run only by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

	@Test
	public void launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity is taken from the launch intent, so the test follows whatever the manifest
		// names as the launcher.
		controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		System.out.println("started " + current().getClass().getSimpleName());
		// Ten one-second steps. Each one follows at most one newly started activity.
		for (int step = 0; step < 10; step++) {
			idleFor(1000);
			settle();
			if (shadowOf(current()).peekNextStartedActivity() != null) {
				System.out.println("started " + next().getClass().getSimpleName());
			}
		}
		// The slideshow's timer runs in real time: let its first image change come.
		long end = System.currentTimeMillis() + 2500;
		// Both clocks have to move: idleFor advances the scheduler, and sleep lets the real-time
		// timer fire.
		while (System.currentTimeMillis() < end) {
			idleFor(50);
			Thread.sleep(50);
		}
		View screen = current().getWindow().getDecorView();
		// The decor view is drawn at its laid-out size. NATIVE graphics mode is what makes the
		// drawing produce real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// FileOutputStream fails if the target directory does not exist.
		File file = new File("target/launcher.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + current().getClass().getSimpleName() + ":\n" + text());
		System.out.println("screenshot " + file.getAbsolutePath());
	}
}
