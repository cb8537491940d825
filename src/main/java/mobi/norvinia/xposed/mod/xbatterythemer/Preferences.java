/*
 * Settings screen for the mod. It binds the preference manager to ThemeChooser's shared file in
 * world-readable mode and builds the screen from R.xml.preferences. It also replaces the
 * batteryTextColor entry's click with a colour picker that commits each picked colour as an int at
 * once.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import de.devmil.common.ui.color.ColorSelectorDialog;

public class Preferences extends PreferenceActivity {
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same file and mode as ThemeChooser, so that XMod reads these settings too.
		getPreferenceManager().setSharedPreferencesName(ThemeChooser.PREFS);
		// Name and mode are set before inflation so that the inflated preferences read and write
		// this file.
		getPreferenceManager().setSharedPreferencesMode(MODE_WORLD_READABLE);
		addPreferencesFromResource(R.xml.preferences);

		findPreference("batteryTextColor").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final SharedPreferences pref = preference.getSharedPreferences();
				// The picker opens on the saved colour, or on -1 (0xFFFFFFFF, opaque white) when
				// none is saved.
				ColorSelectorDialog dlg = new ColorSelectorDialog(Preferences.this, new ColorSelectorDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						pref.edit().putInt("batteryTextColor", color).commit();
					}
				}, pref.getInt("batteryTextColor", -1));
				dlg.setTitle(preference.getTitle());
				dlg.show();
				// Returning true marks the click handled, so the preference's own click handling
				// does not run as well.
				return true;
			}
		});
	}
}
