/*
 * Fills in the device side before the app or module runs. setUp installs System UI from
 * target/systemui.apk and then each theme APK given. It also registers the app's launcher icon and
 * sets a 16x16 bitmap as the wallpaper. install parses an APK with its meta-data, points its
 * source paths at the file and installs it in the shadow package manager. It also registers the
 * package's Resources and its icon so later lookups find them.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * The device's part where Robolectric, the app's host here, does less: System UI's stand-in and
 * theme packages installed with their meta-data, resources and icons, the app's own icon, and a
 * bitmap wallpaper.
 */
public class Host {
	public static final String THEME_APK = "target/theme.apk";
	public static final String THEME = "org.example.squarebattery";

	/**
	 * Called with no APKs, as ModuleStart and XModTest do, it installs only System UI.
	 */
	public static void setUp(String... themeApks) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		install("target/systemui.apk");
		for (String apk : themeApks)
			install(apk);
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
		WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
	}

	public static void install(String apk) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_META_DATA);
		// Both paths get the absolute APK path; ThemeChooserTest expects this path saved as
		// themepath.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = new File(apk).getAbsolutePath();
		shadowOf(pm).installPackage(info);
		Resources res = app.createPackageContext(info.packageName, 0).getResources();
		// The package's Resources go into the shadow's static map so that resource lookups by this
		// package name return them.
		ShadowPackageManager.resources.put(info.packageName, res);
		// An icon id of 0 means the manifest declares no icon, so none is registered.
		if (info.applicationInfo.icon != 0)
			shadowOf(pm).setApplicationIcon(info.packageName, res.getDrawable(info.applicationInfo.icon, null));
	}
}
