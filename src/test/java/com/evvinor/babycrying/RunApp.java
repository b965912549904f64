/*
 * Each screen is found by building the activity its intent names and taking it through setup,
 * starting from the package's launch intent. Once it has been shown, the main looper is advanced
 * three seconds and whatever activity it started becomes the next screen. The walk stops after
 * five screens or when none was started. main runs the class through JUnit so Robolectric's runner
 * prepares the Android environment, and the test result becomes the exit code: 0 on success, 1
 * otherwise.
 */
package com.evvinor.babycrying;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app's launcher under Robolectric, follows the screens it opens, prints each one's
 * views and texts and writes a PNG of it to target/screens. Run with mvn -q test-compile exec:java.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		File dir = new File("target/screens");
		dir.mkdirs();
		// The limit of five keeps screens that start each other in a loop from running forever.
		for (int n = 1; activity != null && n <= 5; n++) {
			show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
			// Advancing looper time runs delayed posted work, such as a timed start of the next
			// screen, before the started intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		// A sound engine one of the screens left in GlobalValues is terminated before the test
		// ends.
		if (GlobalValues._soundEngine != null)
			GlobalValues._soundEngine.Terminate();
	}

	private static void show(Activity activity, File png) throws Exception {
		System.out.println("== " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		print(root, "  ");
		// createBitmap throws on a zero width or height, so the decor view must have been laid out
		// by setup; at w360dp-h640dp and xhdpi (factor 2), a full-screen view is 720 by 1280
		// pixels.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   -> " + png.getPath());
	}

	private static void print(View v, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Views with neither an id nor text are not printed, but their children are still visited
		// one level deeper.
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
