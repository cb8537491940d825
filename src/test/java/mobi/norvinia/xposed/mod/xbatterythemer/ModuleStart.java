/*
 * Plays Xposed's part for the module. load reads the module's class name from the xposed_init
 * asset and creates the module. It calls the zygote, resource and package hooks for System UI in
 * that order. Then it wraps System UI's package context so that getResources returns the
 * XResources the resource hook changed. runSystemUI builds the battery controller and PowerUI on
 * that context and sends one battery broadcast; warningLevel, shownColor and notified read the
 * result. start copies a prefs file into place and runs both steps, while XModTest reuses the same
 * methods.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XResources;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.systemui.power.PowerUI;
import com.android.systemui.statusbar.policy.BatteryController;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The module's start (not in the default test run): it loads assets/xposed_init's module into
 * System UI as Xposed does, with the settings of -Dprefs, and prints what System UI shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleStart {
	static final String SYSTEMUI = ThemeChooser.SYSTEMUI;
	/**
	 * System UI's context as the module changed it; load sets it, and every later method needs it.
	 */
	Context systemUI;
	/**
	 * icon and label are set by runSystemUI to the views the controller was given, and are read by
	 * shownColor and the tests.
	 */
	ImageView icon;
	TextView label;

	void load() throws Throwable {
		Application app = RuntimeEnvironment.getApplication();
		// Hooks and system-wide replacements are static. They are cleared first so that a second
		// load in one test, as XModTest does after changing settings, does not stack the earlier
		// module's hooks.
		XposedBridge.hooks.clear();
		XResources.systemWideReplacements.clear();
		String name;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")))) {
			// Only the first line is read, trimmed; it names the module's entry class.
			name = in.readLine().trim();
		}
		// The module is built with its no-argument constructor and then cast to each hook
		// interface in turn, so a module lacking one fails with a ClassCastException.
		Object module = Class.forName(name).getDeclaredConstructor().newInstance();

		IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
		startup.modulePath = app.getApplicationInfo().sourceDir;
		((IXposedHookZygoteInit) module).initZygote(startup);

		final XC_InitPackageResources.InitPackageResourcesParam resparam = new XC_InitPackageResources.InitPackageResourcesParam();
		resparam.packageName = SYSTEMUI;
		// This wraps the System UI Resources that Host.install registered, so Host.setUp must run
		// before load.
		resparam.res = new XResources(app.getPackageManager().getResourcesForApplication(SYSTEMUI));
		((IXposedHookInitPackageResources) module).handleInitPackageResources(resparam);

		XC_LoadPackage.LoadPackageParam lpparam = new XC_LoadPackage.LoadPackageParam();
		lpparam.packageName = SYSTEMUI;
		// This is the class loader that holds the System UI classes on the test classpath, so the
		// module finds BatteryController and PowerUI by name through it.
		lpparam.classLoader = BatteryController.class.getClassLoader();
		((IXposedHookLoadPackage) module).handleLoadPackage(lpparam);

		// Only getResources is overridden. Views built on this context resolve drawables and
		// integers through the replaced resources, while everything else comes from System UI's
		// package context.
		systemUI = new ContextWrapper(app.createPackageContext(SYSTEMUI, 0)) {
			@Override
			public Resources getResources() {
				return resparam.res;
			}
		};
	}

	/** System UI at work: a status bar icon and label, one battery broadcast, a full battery. */
	void runSystemUI(int level, boolean plugged) throws Throwable {
		// Each call builds a new controller and new views, so a second call in one test replaces
		// icon and label.
		BatteryController controller = new BatteryController(systemUI);
		icon = new ImageView(systemUI);
		label = new TextView(systemUI);
		// The views are registered before the broadcast so the controller has views to update when
		// onReceive runs.
		XposedHelpers.callMethod(controller, "addIconView", icon);
		XposedHelpers.callMethod(controller, "addLabelView", label);
		// The broadcast carries only the level and plugged extras; plugged is sent as AC power,
		// and unplugged as 0.
		XposedHelpers.callMethod(controller, "onReceive", systemUI, new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
		// Asked for on every run, so whether a notification ends up posted depends on the module's
		// hooks.
		XposedHelpers.callMethod(new PowerUI(systemUI), "notifyFullBatteryNotification");
	}

	int warningLevel(String name) {
		// The name is resolved against the framework to an id, which is then read through System
		// UI's resources so that a module replacement wins. For example, low_battery_low 10 makes
		// config_lowBatteryWarningLevel read 10.
		return systemUI.getResources().getInteger(Resources.getSystem().getIdentifier(name, "integer", "android"));
	}

	/** The colour at the middle of the image the icon shows: each battery image is one solid colour. */
	int shownColor() {
		// getCurrent returns the child a level-list or animation drawable shows at the current
		// level, and returns the drawable itself for a plain bitmap.
		Drawable image = icon.getDrawable().getCurrent();
		// For a 24x24 image this reads pixel (12,12).
		return ((BitmapDrawable) image).getBitmap().getPixel(image.getIntrinsicWidth() / 2, image.getIntrinsicHeight() / 2);
	}

	boolean notified() {
		// Any active notification counts, not only the full-battery one.
		return systemUI.getSystemService(NotificationManager.class).getActiveNotifications().length > 0;
	}

	@Test
	public void start() throws Throwable {
		Host.setUp();
		// The copied file replaces the app's preference file of that name before load, so the
		// module reads these settings.
		File prefs = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs/XBatteryThemer.xml");
		prefs.getParentFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("prefs", "src/test/XBatteryThemer.xml")), prefs.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		load();
		// The defaults are level 50 and unplugged; Boolean.getBoolean is true only when the
		// property equals true.
		runSystemUI(Integer.getInteger("level", 50), Boolean.getBoolean("plugged"));

		// When the framework has no such integer, its identifier is 0, and the level is reported
		// as missing instead of read.
		for (String level : new String[] {"config_criticalBatteryWarningLevel", "config_lowBatteryWarningLevel",
				"config_lowBatteryCloseWarningLevel"})
			System.out.println(level + ": " + (Resources.getSystem().getIdentifier(level, "integer", "android") == 0
					? "not in this framework" : warningLevel(level)));
		PorterDuffColorFilter tint = (PorterDuffColorFilter) icon.getColorFilter();
		// A null drawable means the controller never set an image, which happens when the module
		// hides the icon.
		if (icon.getDrawable() == null)
			System.out.println("battery icon: never added");
		else
			System.out.printf("battery icon: %s at level %d, showing #%08x, tint %s%n",
					icon.getDrawable().getClass().getSimpleName(), icon.getDrawable().getLevel(), shownColor(),
					tint == null ? "none" : String.format("#%08x %s", tint.getColor(), tint.getMode()));
		System.out.printf("battery label: \"%s\", colour #%08x%n", label.getText(), label.getCurrentTextColor());
		System.out.println("full-battery notification: " + (notified() ? "shown" : "not shown"));
	}
}
