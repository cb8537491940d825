/*
 * Stand-in for the Xposed framework's XResources: a package's resources, with replacements. A
 * replaced drawable reads as the forwarded one; a system-wide one holds in every XResources.
 */
package android.content.res;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class XResources extends Resources {
	/** The system-wide replacements of this process; a new zygote (a loader's run) starts with none. */
	public static final Map<Integer, Object> systemWideReplacements = new HashMap<Integer, Object>();
	private final Map<Integer, Object> replacements = new HashMap<Integer, Object>();

	public XResources(Resources res) {
		super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
	}

	public static void setSystemWideReplacement(String pkg, String type, String name, Object replacement) {
		int id = getSystem().getIdentifier(name, type, pkg);
		if (id == 0)
			throw new NotFoundException(pkg + ":" + type + "/" + name);
		systemWideReplacements.put(id, replacement);
	}

	public void setReplacement(String pkg, String type, String name, Object replacement) {
		replacements.put(getIdentifier(name, type, pkg), replacement);
	}

	private Object getReplacement(int id) {
		return replacements.containsKey(id) ? replacements.get(id) : systemWideReplacements.get(id);
	}

	@Override
	public int getInteger(int id) {
		Object replacement = getReplacement(id);
		return replacement instanceof Integer ? (Integer) replacement : super.getInteger(id);
	}

	@Override
	public Drawable getDrawable(int id, Theme theme) {
		Object replacement = getReplacement(id);
		if (replacement instanceof XResForwarder) {
			XResForwarder forwarder = (XResForwarder) replacement;
			return forwarder.getResources().getDrawable(forwarder.getId(), null);
		}
		return super.getDrawable(id, theme);
	}
}
