/*
 * Stand-in for the Xposed framework's XSharedPreferences: it reads another package's settings file,
 * <data dir>/shared_prefs/<name>.xml with the data dir as the package manager reports it, at
 * creation and again on reload(). A missing or unreadable file reads as empty.
 */
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.content.pm.PackageManager.NameNotFoundException;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class XSharedPreferences {
	private final File file;
	private Map<String, ?> values;

	public XSharedPreferences(String packageName, String prefFileName) throws NameNotFoundException {
		String dataDir = ActivityThread.currentApplication().getPackageManager().getApplicationInfo(packageName, 0).dataDir;
		file = new File(dataDir, "shared_prefs/" + prefFileName + ".xml");
		reload();
	}

	public void reload() {
		try (InputStream in = new FileInputStream(file)) {
			values = XmlUtils.readMapXml(in);
		} catch (Exception e) {
			values = new HashMap<String, Object>();
		}
	}

	/** A value saved with another type throws ClassCastException, as on a device. */
	@SuppressWarnings("unchecked")
	private <T> T get(String key, T defValue) {
		return values.containsKey(key) ? (T) values.get(key) : defValue;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return get(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return get(key, defValue);
	}

	public String getString(String key, String defValue) {
		return get(key, defValue);
	}
}
