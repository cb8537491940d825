/*
 * Tests the module end to end through ModuleStart. Each test writes settings into the shared
 * preferences, either directly or by applying the built-in theme and picking a colour through
 * ThemeChooser. It then loads the module, runs System UI and checks the icon, label, warning
 * levels or notification. Settings must be committed before load; changed settings take another
 * load, as the second load in the drawable test shows.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** XMod loaded into System UI as ModuleStart loads it, with the settings the app saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XModTest {
	/**
	 * One ModuleStart reused for every load in a test; only its helper methods are used, not its
	 * start test.
	 */
	private final ModuleStart systemUI = new ModuleStart();
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		pref = RuntimeEnvironment.getApplication().getSharedPreferences(ThemeChooser.PREFS, Context.MODE_PRIVATE);
	}

	private int applyBuiltInAndPickColor() throws Exception {
		ThemeChooser chooser = Robolectric.setupActivity(ThemeChooser.class);
		ThemeChooserTest.apply(chooser, ThemeChooserTest.BUILT_IN);
		// Swatch 2; the returned colour is the one stored as color.
		return ThemeChooserTest.pickColor(chooser, ThemeChooserTest.BUILT_IN, 2);
	}

	private static int colorOf(int builtInDrawable) {
		// Each battery image is one solid colour, so pixel (12,12) identifies which image is
		// shown.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), builtInDrawable).getPixel(12, 12);
	}

	@Test
	public void warningLevelsReplaceTheFrameworksWithEnableMod() throws Throwable {
		// With enableMod on, these integers must come back through System UI's resources in place
		// of the framework's values.
		pref.edit().putBoolean("enableMod", true).putInt("low_battery_critical", 3).putInt("low_battery_low", 10)
				.putInt("low_battery_close", 12).commit();
		systemUI.load();
		assertEquals(3, systemUI.warningLevel("config_criticalBatteryWarningLevel"));
		assertEquals(10, systemUI.warningLevel("config_lowBatteryWarningLevel"));
	}

	@Test
	public void appliedThemeReplacesCheckedBatteryDrawablesAndLeavesUncheckedOnes() throws Throwable {
		applyBuiltInAndPickColor();
		systemUI.load();
		systemUI.runSystemUI(50, false);
		// Images are matched by colour: level 50 unplugged shows the built-in stat_sys_battery_57,
		// and level 100 plugged shows the last charge frame.
		assertEquals(colorOf(R.drawable.stat_sys_battery_57), systemUI.shownColor());
		systemUI.runSystemUI(100, true);
		assertEquals(colorOf(R.drawable.stat_sys_battery_charge_anim100), systemUI.shownColor());

		// Unchecking the charge drawable and loading again leaves System UI's own charging image,
		// a plain bitmap.
		pref.edit().putBoolean("stat_sys_battery_charge", false).commit();
		systemUI.load();
		systemUI.runSystemUI(100, true);
		assertTrue("System UI's own charging icon", systemUI.icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void colorableThemeTintsTheBatteryIcon() throws Throwable {
		int color = applyBuiltInAndPickColor();
		systemUI.load();
		systemUI.runSystemUI(50, false);
		// PorterDuffColorFilter equality compares colour and mode: the picked colour with
		// MULTIPLY.
		assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), systemUI.icon.getColorFilter());
	}

	@Test
	public void batteryLabelGetsItsColourAndCustomTextAfterEachBroadcast() throws Throwable {
		pref.edit().putBoolean("enableMod", true).putBoolean("batteryTextColor_enabled", true)
				.putInt("batteryTextColor", Color.RED).putString("batteryText", "满格").commit();
		systemUI.load();
		systemUI.runSystemUI(50, false);
		// After one broadcast, the custom text has replaced the percentage and the chosen colour
		// is applied.
		assertEquals("满格", systemUI.label.getText().toString());
		assertEquals(Color.RED, systemUI.label.getCurrentTextColor());
	}

	@Test
	public void hidesTheBatteryIconAndTheFullBatteryNotification() throws Throwable {
		applyBuiltInAndPickColor();
		pref.edit().putBoolean("enableMod", true).putBoolean("hideBatteryIcon", true)
				.putBoolean("hideFullBatteryAlert", true).commit();
		systemUI.load();
		systemUI.runSystemUI(50, false);
		// A hidden icon never gets a drawable, and the full-battery notification PowerUI asks for
		// is not posted.
		assertNull("icon never added", systemUI.icon.getDrawable());
		assertFalse(systemUI.notified());
	}

	@Test
	public void withoutEnableModNothingButTheTintAndThemeIconsActs() throws Throwable {
		// With enableMod off, the warning level, label text and notification settings must all be
		// ignored.
		pref.edit().putBoolean("enableMod", false).putInt("low_battery_low", 10).putString("batteryText", "满格")
				.putBoolean("hideFullBatteryAlert", true).commit();
		systemUI.load();
		systemUI.runSystemUI(50, false);
		Resources framework = Resources.getSystem();
		assertEquals(framework.getInteger(framework.getIdentifier("config_lowBatteryWarningLevel", "integer", "android")),
				systemUI.warningLevel("config_lowBatteryWarningLevel"));
		// 50% is System UI's own label for level 50.
		assertEquals("50%", systemUI.label.getText().toString());
		assertTrue(systemUI.notified());
	}

	@Test
	public void withoutAThemePathSystemUisIconsStay() throws Throwable {
		// The chooser is opened but nothing is applied, so no themepath is stored.
		Robolectric.setupActivity(ThemeChooser.class);
		pref.edit().putBoolean("enableMod", true).commit();
		systemUI.load();
		systemUI.runSystemUI(50, false);
		assertTrue(systemUI.icon.getDrawable() instanceof BitmapDrawable);

		// Even with a themepath string set, the icon must stay System UI's plain bitmap.
		pref.edit().putString("themepath", "target/app.apk").commit();
		systemUI.load();
		systemUI.runSystemUI(50, false);
		assertTrue(systemUI.icon.getDrawable() instanceof BitmapDrawable);
	}
}
