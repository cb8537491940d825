/*
 * Robolectric tests of ThemeChooser and its settings screen, driven through their views. Each test
 * opens a fresh chooser after Host.setUp installs the Square theme, with RootTools' root flag off
 * and no recorded shell commands. Results are read back from the shared preferences ThemeChooser
 * writes. The static helpers select, confirm and apply rows, wait for the System UI restart and
 * pick colours. XModTest reuses apply and pickColor to store the app's settings before loading the
 * module.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Shell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemeChooserTest {
	/**
	 * These are the list positions: the system default first, the app's built-in theme second and
	 * the installed Square theme third.
	 */
	static final int SYSTEM_DEFAULT = 0, BUILT_IN = 1, SQUARE = 2;
	private ThemeChooser chooser;
	private SharedPreferences pref;

	@Before
	public void open() throws Exception {
		// The root flag and the command log are static, so they are reset here; otherwise a test
		// that grants root would leak into the next.
		RootTools.accessGiven = false;
		Shell.commands.clear();
		Host.setUp(Host.THEME_APK);
		chooser = Robolectric.setupActivity(ThemeChooser.class);
		pref = chooser.getSharedPreferences(ThemeChooser.PREFS, 0);
	}

	static void idle() {
		// Runs the main looper's queued work, so adapter updates and click effects are done before
		// views are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(Activity chooser, int position) {
		// Idling first lets the list lay out its rows again. getChildAt counts visible children,
		// which match positions only while the list is unscrolled.
		idle();
		return ((ListView) chooser.findViewById(R.id.theme_pack_list)).getChildAt(position);
	}

	static void select(Activity chooser, int position) {
		shadowOf((ListView) chooser.findViewById(R.id.theme_pack_list)).performItemClick(position);
	}

	static String text(Activity chooser, int position, int id) {
		return ((TextView) row(chooser, position).findViewById(id)).getText().toString();
	}

	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Waits until the System UI restart behind the open progress dialog has ended. */
	static void awaitRestart() throws InterruptedException {
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Polls up to 500 times at 10 ms each, about five seconds, and idles the looper each round
		// so that a dismissal posted to the main thread can run. The assert fails if the dialog
		// still shows.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(progress.isShowing());
	}

	static void apply(Activity chooser, int position) throws InterruptedException {
		// Selects the row first, because only the selected row shows its apply button.
		select(chooser, position);
		row(chooser, position).findViewById(R.id.apply).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		awaitRestart();
	}

	static int tapSwatch(int index) {
		// Assumes the latest dialog is the colour picker, whose custom frame holds the swatch row
		// as its first child.
		ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
		View swatch = ((ViewGroup) custom.getChildAt(0)).getChildAt(index);
		swatch.performClick();
		// Returns the swatch's colour so callers can compare it with the stored one.
		return ((ColorDrawable) swatch.getBackground()).getColor();
	}

	static int pickColor(Activity chooser, int position, int swatch) {
		View colorButton = row(chooser, position).findViewById(R.id.colorable);
		// The colour button shows only for a colourable theme; this makes a non-colourable row
		// fail here rather than on a hidden click.
		assertEquals(View.VISIBLE, colorButton.getVisibility());
		colorButton.performClick();
		return tapSwatch(swatch);
	}

	@Test
	public void opensOnSystemDefaultAndStoresSystemUisBatteryDrawables() {
		assertEquals("System Default", text(chooser, SYSTEM_DEFAULT, R.id.title));
		assertEquals("CURRENT", text(chooser, SYSTEM_DEFAULT, R.id.status));
		assertEquals("Circle [built-in]", text(chooser, BUILT_IN, R.id.title));
		assertEquals("Square", text(chooser, SQUARE, R.id.title));
		// Opening the chooser alone must store the three battery drawable flags as true, while
		// tw_stat_sys_battery is never written.
		for (String name : new String[] {"stat_sys_battery", "stat_sys_battery_charge", "qs_sys_battery"})
			assertTrue(name, pref.getBoolean(name, false));
		assertFalse(pref.contains("tw_stat_sys_battery"));
	}

	@Test
	public void selectingARowHighlightsItAndPreviewsItsImages() throws Exception {
		// Registers a red icon for the theme and opens the chooser again, so the header icon can
		// be compared by identity with the package manager's icon.
		shadowOf(chooser.getPackageManager()).setApplicationIcon(Host.THEME, new ColorDrawable(Color.RED));
		chooser = Robolectric.setupActivity(ThemeChooser.class);
		select(chooser, SQUARE);
		View selected = row(chooser, SQUARE);
		// A light grey background marks the selected row, and only that row shows apply and
		// uninstall.
		assertEquals(Color.LTGRAY, ((ColorDrawable) selected.getBackground()).getColor());
		assertEquals(View.VISIBLE, selected.findViewById(R.id.apply).getVisibility());
		assertEquals(View.VISIBLE, selected.findViewById(R.id.uninstall).getVisibility());
		assertEquals(View.GONE, row(chooser, BUILT_IN).findViewById(R.id.apply).getVisibility());
		assertSame(chooser.getPackageManager().getApplicationIcon(Host.THEME),
				((ImageView) chooser.findViewById(R.id.icon)).getDrawable());
		for (int id : new int[] {R.id.preview1, R.id.preview2}) {
			ViewGroup preview = chooser.findViewById(id);
			assertEquals(View.VISIBLE, preview.getVisibility());
			// Each of the two preview rows holds six images, each 20 pixels wide.
			for (int i = 0; i < 6; i++)
				assertEquals(20, ((BitmapDrawable) ((ImageView) preview.getChildAt(i)).getDrawable()).getBitmap().getWidth());
		}

		// The system default has no images, so both preview rows hide and the progress text shows
		// its no-preview message instead.
		select(chooser, SYSTEM_DEFAULT);
		TextView noPreview = chooser.findViewById(R.id.progress);
		assertEquals("无预览", noPreview.getText().toString());
		assertEquals(View.VISIBLE, noPreview.getVisibility());
		assertEquals(View.GONE, chooser.findViewById(R.id.preview1).getVisibility());
	}

	@Test
	public void backgroundButtonsRecolourTheScreen() {
		View screen = ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		// Each pair is a button and the background colour it must give the content view's root;
		// transparent is 0.
		int[][] buttonAndColor = {{R.id.black, Color.BLACK}, {R.id.gray, Color.DKGRAY}, {R.id.transparent, Color.TRANSPARENT}};
		for (int[] c : buttonAndColor) {
			chooser.findViewById(c[0]).performClick();
			assertEquals(c[1], ((ColorDrawable) screen.getBackground()).getColor());
		}
	}

	@Test
	public void applyingAThemeSavesItAndRestartsSystemUi() throws Exception {
		// With root granted, the restart runs shell commands, which Shell records.
		RootTools.accessGiven = true;
		WallpaperManager wallpaper = WallpaperManager.getInstance(chooser);
		// The wallpaper id is taken before applying; a larger id afterwards shows the wallpaper
		// was set again during apply.
		int wallpaperId = wallpaper.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
		apply(chooser, SQUARE);
		assertEquals(Host.THEME, pref.getString("themename", null));
		assertEquals(new File(Host.THEME_APK).getAbsolutePath(), pref.getString("themepath", null));
		assertTrue(pref.getBoolean("colorable", false));
		// Applying the colourable Square theme stores color -1, which is 0xFFFFFFFF.
		assertEquals(-1, pref.getInt("color", 0));
		// Exactly these two commands, in this order, for one System UI restart.
		assertEquals(Arrays.asList("service call activity 42 s16 com.android.systemui",
				"am startservice -n com.android.systemui/.SystemUIService"), Shell.commands);
		assertTrue("wallpaper written back", wallpaper.getWallpaperId(WallpaperManager.FLAG_SYSTEM) > wallpaperId);
		assertEquals("CURRENT", text(chooser, SQUARE, R.id.status));
		assertEquals("", text(chooser, SYSTEM_DEFAULT, R.id.status));

		// With the wallpaper cleared, a second apply must still restart System UI, adding two
		// commands for four in all.
		wallpaper.setBitmap(null);
		apply(chooser, BUILT_IN);
		assertEquals(4, Shell.commands.size());
	}

	@Test
	public void cancellingTheApplyDialogSavesNothing() {
		select(chooser, BUILT_IN);
		row(chooser, BUILT_IN).findViewById(R.id.apply).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		// A cancelled apply writes no themename and leaves the system default marked current.
		assertFalse(pref.contains("themename"));
		assertEquals("CURRENT", text(chooser, SYSTEM_DEFAULT, R.id.status));
	}

	@Test
	public void uninstallingAThemeDropsItFromTheListOnReturn() {
		select(chooser, SQUARE);
		row(chooser, SQUARE).findViewById(R.id.uninstall).performClick();
		// The uninstall is started for a result, and the list is rebuilt only when that result
		// arrives.
		Intent uninstall = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		assertEquals("package:" + Host.THEME, uninstall.getDataString());

		// No uninstaller runs here, so the package is removed from the shadow by hand before the
		// result is delivered.
		shadowOf(chooser.getPackageManager()).deletePackage(Host.THEME);
		shadowOf(chooser).receiveResult(uninstall, Activity.RESULT_OK, null);
		ListAdapter rows = ((ListView) chooser.findViewById(R.id.theme_pack_list)).getAdapter();
		// Two rows remain, with this app's own package as the built-in entry at position 1.
		assertEquals(2, rows.getCount());
		assertEquals(ThemeChooser.MY_PACKAGE_NAME, rows.getItem(BUILT_IN));
	}

	@Test
	public void eachColourPickedForTheAppliedThemeIsSavedAtOnce() throws Exception {
		// The built-in theme is applied first so that its row is the current one and shows its
		// colour button.
		apply(chooser, BUILT_IN);
		// Each pick is compared with the stored colour right away, without confirming the dialog,
		// so the swatch click itself must save.
		assertEquals(pickColor(chooser, BUILT_IN, 2), pref.getInt("color", 0));
		assertEquals(pickColor(chooser, BUILT_IN, 4), pref.getInt("color", 0));
	}

	@Test
	public void themesMenuOpensTheThemeThreadInABrowser() {
		shadowOf(chooser).clickMenuItem(R.id.action_themes);
		Intent browse = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// Only the scheme is checked, not the address.
		assertEquals("http", browse.getData().getScheme());
	}

	@Test
	public void settingsMenuOpensPreferencesThatSaveTheTypesXModReads() {
		shadowOf(chooser).clickMenuItem(R.id.action_settings);
		Intent settings = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		// The Preferences activity is built from the very intent the menu started.
		Preferences screen = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		ListView rows = screen.getListView();
		// Lays out the preference rows so that clicks by position reach them.
		shadowOf(rows).populateItems();
		// A click on this row toggles enableMod on.
		shadowOf(rows).performItemClick(position(rows, "enableMod"));

		shadowOf(rows).performItemClick(position(rows, "low_battery_low"));
		((IntPreference) screen.findPreference("low_battery_low")).getEditText().setText("10");
		press(DialogInterface.BUTTON_POSITIVE);

		shadowOf(rows).performItemClick(position(rows, "batteryTextColor"));
		// Swatch 3 belongs to the picker opened by the click listener in Preferences.
		int color = tapSwatch(3);

		assertTrue(pref.getBoolean("enableMod", false));
		assertEquals(10, pref.getInt("low_battery_low", 0));
		// low_battery_critical is not edited in this test, so the 5 is already stored once the
		// screen is open.
		assertEquals(5, pref.getInt("low_battery_critical", 0));
		assertEquals(color, pref.getInt("batteryTextColor", 0));
	}

	private static int position(ListView rows, String key) {
		// Returns the adapter position of the preference with this key; an unknown key fails with
		// the key as its message.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (key.equals(((Preference) rows.getAdapter().getItem(i)).getKey()))
				return i;
		throw new AssertionError(key);
	}

	@Test
	public void aboutMenuShowsTheAboutDialog() {
		shadowOf(chooser).clickMenuItem(R.id.action_about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("关于", shadowOf(about).getTitle().toString());
	}

	@Test
	public void restartDialogRestartsSystemUiRebootsOrCancels() throws Exception {
		shadowOf(chooser).clickMenuItem(R.id.action_systemui);
		// Negative only closes the dialog.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		shadowOf(chooser).clickMenuItem(R.id.action_systemui);
		press(DialogInterface.BUTTON_POSITIVE);
		awaitRestart();
		// Positive without root shows and ends the progress dialog but records no shell command.
		assertTrue("no root, no commands", Shell.commands.isEmpty());

		RootTools.accessGiven = true;
		shadowOf(chooser).clickMenuItem(R.id.action_systemui);
		press(DialogInterface.BUTTON_NEUTRAL);
		// Neutral with root finishes the chooser and records the two restart commands.
		assertTrue(chooser.isFinishing());
		assertEquals(Arrays.asList("setprop ctl.restart surfaceflinger", "setprop ctl.restart zygote"), Shell.commands);
	}
}
