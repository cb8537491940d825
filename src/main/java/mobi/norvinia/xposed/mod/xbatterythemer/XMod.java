/*
 * Customizes the Android battery display from saved preferences. At zygote start it overrides the
 * system low-battery warning levels. When SystemUI loads, it tints the battery icon, recolors or
 * replaces the battery label text, and can suppress the full-battery notification or the icon
 * itself. When SystemUI resources load, it swaps chosen battery drawables for ones from a theme
 * package. All three callbacks share the static preferences object built in initZygote, so that
 * must run first; the later callbacks reload it to pick up current settings.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import static de.robv.android.xposed.XposedHelpers.findAndHookMethod;

import android.content.Context;
import android.content.Intent;
import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;

public class XMod implements IXposedHookInitPackageResources, IXposedHookLoadPackage, IXposedHookZygoteInit {
	public static final String MY_PACKAGE_NAME = XMod.class.getPackage().getName();
	public static final String PREFS = "XBatteryThemer";
	public static final String TAG = PREFS;
	/**
	 * Null until initZygote runs; both per-package callbacks call reload on it before reading.
	 */
	private static XSharedPreferences pref;
	private static String mThemeName, mThemePath;
	private static String MODULE_PATH = null;

	@Override
	public void initZygote(StartupParam startupParam) throws Throwable {
		pref = new XSharedPreferences(MY_PACKAGE_NAME, PREFS);
		MODULE_PATH = startupParam.modulePath;
		
		// The thresholds change only when enableMod is true; missing values fall back to 5, 15 and
		// 20 percent.
		if (!pref.getBoolean("enableMod", false)) return;
		
		try {
			// These replacements apply to the framework's resources in every process; any failure
			// is logged and zygote init still completes.
			XResources.setSystemWideReplacement("android", "integer", "config_criticalBatteryWarningLevel", pref.getInt("low_battery_critical", 5));
			XResources.setSystemWideReplacement("android", "integer", "config_lowBatteryWarningLevel", pref.getInt("low_battery_low", 15));
			XResources.setSystemWideReplacement("android", "integer", "config_lowBatteryCloseWarningLevel", pref.getInt("low_battery_close", 20));
		} catch (Throwable t) { XposedBridge.log(t); }
	}

	
	@Override
	public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		pref.reload();
		
        if (lpparam.packageName.equals("com.android.systemui")) {
        	// Installed before the enableMod check, so tinting works even with the mod disabled.
        	if (pref.getBoolean("colorable", false)) {
        		// Read once when the hook is installed, so a new color needs a SystemUI restart;
        		// the default -1 is opaque white, and MULTIPLY with white leaves the icon
        		// unchanged.
        		final int color = pref.getInt("color", -1);
        		
    	        findAndHookMethod("com.android.systemui.statusbar.policy.BatteryController", lpparam.classLoader, 
    	        		"addIconView", ImageView.class, new XC_MethodHook() {
    	            @Override
    	            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    	            	((ImageView)param.args[0]).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    	            }
    	        });
        	}
        	
        	if (!pref.getBoolean("enableMod", false)) return;
        	
        	if (pref.getBoolean("hideFullBatteryAlert", false)) {
                findAndHookMethod("com.android.systemui.power.PowerUI", lpparam.classLoader, 
                		"notifyFullBatteryNotification", XC_MethodReplacement.DO_NOTHING);
        	}
        	
            findAndHookMethod("com.android.systemui.statusbar.policy.BatteryController", lpparam.classLoader, 
            		"addLabelView", TextView.class, new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                	TextView tv = (TextView)param.args[0];
                	// The preference is read on every call, not captured when the hook is
                	// installed; the default -1 is opaque white.
                	if (pref.getBoolean("batteryTextColor_enabled", false))
                		tv.setTextColor(pref.getInt("batteryTextColor", -1));
                }
            });
            // With an empty string no hook is installed and the stock label text stays.
            if (!pref.getString("batteryText", "").equals("")) {
                findAndHookMethod("com.android.systemui.statusbar.policy.BatteryController", lpparam.classLoader, 
                		"onReceive", Context.class, Intent.class, new XC_MethodHook() {
                	@Override
                	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                		// Runs after the controller has handled the battery broadcast and written
                		// its own text, so every label ends up showing the custom string; the
                		// private list is read by reflection.
                		ArrayList<TextView> mLabelViews = (ArrayList<TextView>)XposedHelpers.getObjectField(param.thisObject, "mLabelViews");
                		for (TextView tv : mLabelViews) {
                			tv.setText(pref.getString("batteryText", "COOL"));
                		}
                	}
                });
            }
            // The original addIconView never runs, so the controller never receives the icon view.
            if (pref.getBoolean("hideBatteryIcon", false)) {
                findAndHookMethod("com.android.systemui.statusbar.policy.BatteryController", lpparam.classLoader, 
                		"addIconView", ImageView.class, XC_MethodReplacement.DO_NOTHING);
            }
        }
    }

	@Override
	public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable {
		if (resparam.packageName.equals("com.android.systemui")) {
			pref.reload();
			mThemeName = pref.getString("themename", "com.android.systemui");
			mThemePath = pref.getString("themepath", "");
			// No drawable is replaced when either theme setting is empty or the icon is hidden.
			if ("".equals(mThemePath) || "".equals(mThemeName) ||	pref.getBoolean("hideBatteryIcon", false)) return;
			// Loads the theme package's resources; getIdentifier returns 0 when a drawable is
			// missing, which the loops check before replacing.
			XModuleResources themeRes = XModuleResources.createInstance(mThemePath,resparam.res);
			int themeIconId = themeRes.getIdentifier("stat_sys_battery", "drawable", mThemeName);
			int themeIconChargeId = themeRes.getIdentifier("stat_sys_battery_charge", "drawable", mThemeName);
			
			try {
				String[] icons = {"tw_stat_sys_battery", "tw_stat_sys_battery_att", "stat_sys_battery", "stat_sys_battery_att", 
								  "qs_sys_battery", "tw_stat_sys_battery_red", "stat_sys_battery_usa"};
				String[] iconCharges = {"tw_stat_sys_battery_charge", "tw_stat_sys_battery_charge_att", "stat_sys_battery_charge", 
											 "stat_sys_battery_charge_att", "qs_sys_battery_charging"};

				// Each stock name is replaced only if a boolean preference with that same name is
				// true; every chosen name points to the single theme drawable stat_sys_battery,
				// forwarded so it is loaded from the theme package.
				for (int i=0; i<icons.length; i++) {
					boolean checked = pref.getBoolean(icons[i], false);
					if (checked && themeIconId != 0)
						resparam.res.setReplacement("com.android.systemui", "drawable", icons[i], themeRes.fwd(themeIconId));
				}
	
				// Charging names map the same way, to the theme's stat_sys_battery_charge
				// drawable.
				for (int i=0; i<iconCharges.length; i++) {
					boolean checked = pref.getBoolean(iconCharges[i], false);
					if (checked && themeIconChargeId != 0)
						resparam.res.setReplacement("com.android.systemui", "drawable", iconCharges[i], themeRes.fwd(themeIconChargeId));
				} 
				
				// Reached only if both loops finish without throwing.
				XposedBridge.log(TAG + ": " + mThemeName); 
			} catch (Throwable t) { XposedBridge.log(t); } 
		}
	}
}
