/*
 * Runs the app under Robolectric on a fixed 360x640 dp hdpi screen with native graphics. Before
 * the test, a BookServer is started once for the whole class and its URL is printed. The test
 * takes the activity that AndroidHost.start ends on, draws its decor view into a bitmap and saves
 * it as a PNG named after that activity's class, under target/start.
 */
package tc.tangcha.book;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import tc.tangcha.server.BookServer;

/**
 * Starts the app on its Robolectric host as Android does: the launcher intent, then every activity
 * and service it starts in turn, and writes a PNG of the screen it reached (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {

	@BeforeClass
	public static void startServer() throws Exception {
		System.out.println("Start: server " + BookServer.startForApp().url());
	}

	@Test
	public void start() throws Exception {
		Activity screen = AndroidHost.start(RuntimeEnvironment.getApplication());
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and createBitmap throws when the width
		// or height is 0, so the window must already be measured.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
		// The path is absolute, so getParentFile is never null here; mkdirs creates target/start
		// on the first run.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start: screen " + screen.getClass().getSimpleName() + " written to " + png);
	}
}
