/*
 * Renders the launcher's login screen into a PNG at target/start.png. The decor view of a freshly
 * set-up LoginActivity is measured and laid out at exactly 720 by 1280, drawn onto an ARGB_8888
 * bitmap of the same size, and compressed to the file. Native graphics mode is what makes the
 * drawing produce real pixels.
 */
package com.zalrino.lisspeaking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrino.lisspeaking.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start example (README): the server stand-in, the launcher activity, and a screenshot in target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

	@Test
	public void start() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View screen = login.getWindow().getDecorView();
		// Measure, then layout, then draw: a view with no measured size and position draws
		// nothing. EXACTLY fixes the size whatever the content asks for.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target folder does not exist, so the test relies on
		// running with target present in the working directory.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
