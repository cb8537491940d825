/*
 * Launches the app as the launcher would. Host.setUp first installs the System UI package and each
 * theme APK named in the themes property. The package's launch intent is then resolved to its
 * activity class, and that activity is driven to the visible state. It prints the title and status
 * of each laid-out theme row and renders the window's decor view into a PNG.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (not in the default test run): ThemeChooser opened from the launcher entry with
 * the theme APKs of -Dthemes (comma-separated) installed; it prints each row and saves the screen
 * as target/theme-chooser.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Without the themes property, only Host.THEME_APK is installed.
		Host.setUp(System.getProperty("themes", Host.THEME_APK).split(","));
		String me = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(me);
		// setup() takes the activity through create, start, resume and visible, so the list has
		// laid-out rows to read.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		ListView list = activity.findViewById(R.id.theme_pack_list);
		// getChildCount counts only the rows the ListView has laid out, so rows below the screen
		// are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.title)).getText() + "\t"
					+ ((TextView) row.findViewById(R.id.status)).getText());
		}

		View screen = activity.getWindow().getDecorView();
		// The decor view was measured during setup, and its width and height size the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/theme-chooser.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/theme-chooser.png");
	}
}
