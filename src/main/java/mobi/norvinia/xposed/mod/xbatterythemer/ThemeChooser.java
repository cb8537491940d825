/*
 * Lists battery theme sources and lets the user preview, apply, recolour or uninstall them. The
 * sources are System UI, this app's own built-in theme, and every installed package whose manifest
 * meta-data has the key "xbatterythemer.THEME". Tapping a row stores mSelectedTheme, loads a
 * two-row preview and refreshes the adapter, which shows per-row buttons by comparing each package
 * with mSelectedTheme and the saved "themename". Applying writes the theme to the "XBatteryThemer"
 * SharedPreferences, then tryApply runs root shell commands aimed at System UI. onCreate must run
 * first, because it sets mContext, pref and themeAdapter, which every other method and the adapter
 * read.
 */
package mobi.norvinia.xposed.mod.xbatterythemer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import de.devmil.common.ui.color.ColorSelectorDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class ThemeChooser extends Activity implements OnClickListener {
	public static final String PREFS = "XBatteryThemer";
	public static final String SYSTEMUI = "com.android.systemui";
	/**
	 * Set to this activity in onCreate and used as the context for every dialog and toast here;
	 * being static, it holds whichever instance was created last.
	 */
	static Context mContext;
	/**
	 * Taken from the Java package of this class; the code uses it both in the shared_prefs path
	 * and as the list entry for the built-in theme.
	 */
	public static final String MY_PACKAGE_NAME = ThemeChooser.class.getPackage().getName();
	public static String TAG = PREFS;
	private SharedPreferences pref;
	private ListView mThemePackList;
	/**
	 * Package names in display order: SYSTEMUI first, MY_PACKAGE_NAME second, then the discovered
	 * theme packages in PackageManager order.
	 */
	private String[] themeList;
	private ViewGroup mPreview1;
	private ViewGroup mPreview2;
	private TextView mProgress;
	private ImageView mIcon;
	
	/**
	 * The saved "themename" at creation time, or "" when nothing was saved yet.
	 */
	private String mCurrentTheme;
	/**
	 * The row last tapped; getView highlights only the row whose package equals this, and only
	 * that row may keep its apply and uninstall buttons.
	 */
	private String mSelectedTheme;
	ThemeAdapter themeAdapter;
	private ProgressDialog mProgressDialog;
	
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_chooser);

        mContext = this;
        
        // The preferences file path is built by hand under the data directory and made readable by
        // all users before it is opened with MODE_WORLD_READABLE, so its contents are readable
        // outside this app's process.
        File prefsFile = new File(Environment.getDataDirectory(),
        "data/" + MY_PACKAGE_NAME + "/shared_prefs/" + PREFS +".xml");
		prefsFile.setReadable(true, false);
        pref = getSharedPreferences(PREFS, MODE_WORLD_READABLE);
        
        // Needs pref to be set, so it must come after getSharedPreferences.
        markBatteryDrawables();

		// With no saved theme, mSelectedTheme starts as "", so no row is highlighted and every row
		// hides its apply and uninstall buttons until one is tapped.
		mCurrentTheme = pref.getString("themename", "");
        mSelectedTheme = mCurrentTheme;
		findViewById(R.id.transparent).setOnClickListener(this);
		findViewById(R.id.black).setOnClickListener(this);
		findViewById(R.id.gray).setOnClickListener(this);
		mPreview1 = (ViewGroup) findViewById(R.id.preview1);
		mPreview2 = (ViewGroup) findViewById(R.id.preview2);
		mProgress = (TextView) findViewById(R.id.progress);
		mIcon = (ImageView) findViewById(R.id.icon);
        mThemePackList = (ListView) findViewById(R.id.theme_pack_list);
		
		themeList = getThemeList();
		
        themeAdapter = new ThemeAdapter(this, themeList);
        
        mThemePackList.setAdapter(themeAdapter);
        mThemePackList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
                        // List items are the package-name strings from themeList.
                        String pkgName = (String) mThemePackList
                                .getItemAtPosition(position);
						mSelectedTheme = pkgName;
                        // ai stays null if the lookup fails; the System UI row never uses it
                        // because it takes the bundled battery icon instead.
                        ApplicationInfo ai = null;
                        try {
                            ai = getPackageManager().getApplicationInfo(pkgName, 0);
                        } catch (final Exception e) {
                        }
						Drawable drawable;
                        // Reference comparison: the SYSTEMUI entry in the list is this same
                        // constant, added by getThemeList, so the System UI row matches it.
                        if(pkgName == SYSTEMUI) {
                            drawable = getResources().getDrawable(R.drawable.ic_battery);
                        } else {
                            drawable = getPackageManager().getApplicationIcon(ai);
                        }
						
						mIcon.setImageDrawable(drawable);
                        getPreview(mSelectedTheme);
						
						// Redraws all rows so the highlight and button visibility follow the new
						// mSelectedTheme.
						themeAdapter.notifyDataSetChanged();
                    }
                });
    }

	/**
	 * For System UI, shows a text message in place of the previews. For any other package, looks
	 * up six level drawables and six charging drawables by name in that package's resources and
	 * puts them into the first six children of mPreview1 and mPreview2. Both preview groups must
	 * hold at least six ImageView children.
	 */
	private void getPreview(String theme) {
		if(theme.equals(SYSTEMUI)) {
			mProgress.setText("无预览");
			mPreview1.setVisibility(View.GONE);
			mPreview2.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
		else {
			mProgress.setText("加载中...");
			String batteryNames[] = {   
				"stat_sys_battery_0",
				"stat_sys_battery_15",
				"stat_sys_battery_57",
				"stat_sys_battery_71",
				"stat_sys_battery_85",
				"stat_sys_battery_100"
				};
				
			String chargeNames[] = {   
				"stat_sys_battery_charge_anim0",
				"stat_sys_battery_charge_anim15",
				"stat_sys_battery_charge_anim57",
				"stat_sys_battery_charge_anim71",
				"stat_sys_battery_charge_anim85",
				"stat_sys_battery_charge_anim100"
				};
        		// Any exception, such as a package that cannot be resolved, stops filling the
        		// remaining slots silently, but both preview rows are still made visible with
        		// whatever was already set.
        		try {
        			Resources res = getPackageManager().getResourcesForApplication(theme);
        			// The bound of 6 relies on batteryNames and chargeNames each holding six
        			// entries at matching indices.
        			for(int i=0; i<6; i++) {
        				int resId = res.getIdentifier(batteryNames[i], "drawable", theme);
        				Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        				BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
        				ImageView battery = (ImageView) mPreview1.getChildAt(i);
        				battery.setImageDrawable(bitmapDrawable);
        				
        				int resIdCharge = res.getIdentifier(chargeNames[i], "drawable", theme);
        				bitmap = BitmapFactory.decodeResource(res, resIdCharge);
        				BitmapDrawable chargeDrawable = new BitmapDrawable(res, bitmap);
        				ImageView chargeBattery = (ImageView) mPreview2.getChildAt(i);
        				chargeBattery.setImageDrawable(chargeDrawable);
        				
        			}
        		} catch (Exception e) {
				}
        	mPreview1.setVisibility(View.VISIBLE);
			mPreview2.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Changes the background of the layout root inflated by setContentView, so the previews
		// can be seen against gray, black or transparent.
		switch (v.getId()) {
          case R.id.gray:
			  	((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.DKGRAY);
                break;
           case R.id.black:
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.BLACK);
                break;
           case R.id.transparent:
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
                break;
		  }
	  }
	
	/**
	 * For each of the twelve names, stores true under that name when System UI has a drawable
	 * called that. Names that are absent are not written, so a true saved by an earlier run stays.
	 * If System UI's resources cannot be loaded, the trace is printed and nothing is committed.
	 */
	private void markBatteryDrawables() {
        try {
            String[] batteryDrawables = {
                "tw_stat_sys_battery",
                "tw_stat_sys_battery_att",
                "stat_sys_battery",
                "stat_sys_battery_att",
                "qs_sys_battery",
                "tw_stat_sys_battery_red",
                "stat_sys_battery_usa",
                "tw_stat_sys_battery_charge",
                "tw_stat_sys_battery_charge_att",
                "stat_sys_battery_charge",
                "stat_sys_battery_charge_att",
                "qs_sys_battery_charging"};

            Resources res = getPackageManager().getResourcesForApplication(SYSTEMUI);
            Editor editor = pref.edit();
            for (int i = 0; i < batteryDrawables.length ; i++) {
                int id = res.getIdentifier(batteryDrawables[i], "drawable", SYSTEMUI);
                if (id != 0)
                    editor.putBoolean(batteryDrawables[i], true);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
	
	/**
	 * Builds the array that backs the list; GET_META_DATA is required so that
	 * applicationInfo.metaData is filled in, and packages without meta-data have null metaData and
	 * are skipped.
	 */
	private String[] getThemeList() {
 		ArrayList<String> themes = new ArrayList<String>();
 		// System UI and the built-in theme are always listed, whether or not any theme packages
 		// are installed.
 		themes.add(SYSTEMUI);
		themes.add(MY_PACKAGE_NAME);
 		for(final PackageInfo pkg : getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
			ApplicationInfo app = pkg.applicationInfo;
				if(app.metaData != null && app.metaData.containsKey("xbatterythemer.THEME"))	{
 		 			themes.add(pkg.packageName);
 				}
			}
 		return themes.toArray(new String[themes.size()]);
 	}   
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preferences, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
        switch (item.getItemId()) {
        	case R.id.action_themes:
        		String url = "http://forum.xda-developers.com/showthread.php?t=2516074";
        		i = new Intent(Intent.ACTION_VIEW);
        		i.setData(Uri.parse(url));
        		startActivity(i);
        		return true;
        	case R.id.action_settings:
        		// Opens the separate Preferences screen; the result is not requested, so returning
        		// from it does not rebuild the list.
        		Intent intent = new Intent(ThemeChooser.this, Preferences.class);
				startActivity(intent); 
				return true;
			case R.id.action_about:
				about();
				return true;
			// Lets the user restart System UI or the device without applying a new theme first.
			case R.id.action_systemui:
            	rebootSystemUI();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        	}
		}

	/**
	 * Shows a static information dialog that closes when the user touches outside it.
	 */
	private void about() {
		AlertDialog.Builder about = new AlertDialog.Builder(mContext);	
		about.setTitle("关于");
		about.setIcon(R.drawable.ic_launcher);
		about.setMessage("XBattery Themer\nBy: ExampleDev - XDA @ 2013\n\nRequires the Xposed Framework.\n\nCredits: @helper_one, @helper_two\n");
		final AlertDialog aboutD = about.create();
		aboutD.setCanceledOnTouchOutside(true);
		aboutD.show();
	}	
	
	/**
	 * Starts at -1 and holds the last colour picked in devmilColorPicker.
	 */
	int colorSelected = -1;
	/**
	 * The picker opens at currentColor. Each colorChanged call saves the colour under "color"
	 * right away with a synchronous commit, and nothing here restarts System UI afterwards.
	 */
	private void devmilColorPicker(int currentColor) {
		ColorSelectorDialog dlg = new ColorSelectorDialog(mContext, new ColorSelectorDialog.OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				colorSelected = color;
				Toast.makeText(mContext, "Color: " + colorSelected, Toast.LENGTH_LONG).show();
				Editor editor = pref.edit();
				editor.putInt("color", color);
				editor.commit();
			}
		}, currentColor);
		dlg.setTitle("选择新颜色");
		dlg.show();
	}
	
	/**
	 * Opens a second picker starting at Color.BLUE; OK only shows the chosen value in a toast and
	 * nothing is saved.
	 */
	private void ambilwarnaColorPicker() {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.BLUE, new OnAmbilWarnaListener() {        
			public void onCancel(AmbilWarnaDialog dialog) {
                // cancel was selected by the user
            }
		         
			public void onOk(AmbilWarnaDialog dialog, int color) {
				Toast.makeText(getBaseContext(), "Selected Color : " + color, Toast.LENGTH_LONG).show();
			}
		});
		dialog.show();
	}
	
   	/**
   	 * Offers three choices: restart System UI through tryApply, restart the whole display stack
   	 * through root setprop commands, or cancel. Cancelling by back press or by the negative button
   	 * only dismisses the dialog.
   	 */
   	private void rebootSystemUI() {
        final AlertDialog.Builder reboot = new AlertDialog.Builder(mContext);
        reboot.setTitle("重启");
        reboot.setMessage("如果想应用选中的主题需重启系统UI或者重新启动");
        reboot.setIcon(R.drawable.ic_launcher);
        reboot.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                d.dismiss();
            }
        });
        reboot.setPositiveButton("重启系统UI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                tryApply();
            }
        });
        reboot.setNeutralButton("重新启动", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
				// The activity is finished before the commands are queued; without root access,
				// finishing is all that happens.
				finish();
                try {
                    if (RootTools.isAccessGiven()) {
                        CommandCapture cmd;
                        cmd = new CommandCapture(0,
                                "setprop ctl.restart surfaceflinger",
                                "setprop ctl.restart zygote");
                        Shell shell = RootTools.getShell(true);
                        shell.add(cmd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reboot.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        reboot.show();
    }
	
	/**
	 * Asks for confirmation before applying a theme. On OK it saves the package name, its APK path
	 * and the colorable flag, and resets "color" to -1, which is also the default the colour
	 * button reads. The commit is synchronous, so the values are on disk before tryApply starts,
	 * and the adapter refresh then moves the CURRENT label and button state to the new theme.
	 */
	private void apply(final String themeName, final String themePath, final boolean colorable, final Drawable icon) {
    	AlertDialog.Builder applyDialog = new AlertDialog.Builder(mContext);
        applyDialog.setTitle("应用电池主题");
		applyDialog.setMessage("你要应用你选中的电池主题吗？");
		applyDialog.setIcon(icon);
		applyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				d.dismiss();
			}
		});
		applyDialog.setPositiveButton("好的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("themename", themeName);
				editor.putString("themepath", themePath);
				editor.putBoolean("colorable", colorable);
				editor.putInt("color", -1);
				editor.commit();
                tryApply();
				themeAdapter.notifyDataSetChanged();
            }
        });
        applyDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        applyDialog.show();        
    }
	
  @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
     super.onActivityResult(requestCode, resultCode, intent);
	 // Any returning result, including the uninstall screen started with request code 0, re-runs
	 // onCreate with a null bundle, which rebuilds themeList and the adapter so uninstalled
	 // packages drop out of the list.
	 onCreate(null);
   }

   /**
    * Shows a blocking progress dialog and reads the wallpaper on the calling thread. A background
    * thread then sends two root shell commands in order, posting the wallpaper write-back and
    * finally the dialog dismissal to the UI thread. Each step catches its own exceptions, so the
    * dismissal is still reached when root is denied or a command fails.
    */
   private void tryApply() {
        mProgressDialog = ProgressDialog
                .show(mContext, "", "应用电池主题中...", true);
        try {
            final WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(mContext);
            // The wallpaper is captured before System UI is stopped and written back afterwards,
            // if it can be read as a bitmap.
            Bitmap wallpaper = null;
            try {
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                // If the wallpaper drawable is not a BitmapDrawable, the cast throws, the trace is
                // printed and wallpaper stays null, so the write-back below is skipped.
                wallpaper = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap bitmap = wallpaper;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The transaction code depends on the platform level: "42" on
                        // ICE_CREAM_SANDWICH or later, "79" below it.
                        String transactionCode = "79";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            transactionCode = "42";
                        }

                        String commandStr = "service call activity " + transactionCode + " s16 com.android.systemui";
                        // Root access is checked again before each command; without it the command
                        // is skipped, but the wallpaper restore and the dialog dismissal still
                        // run.
                        if (RootTools.isAccessGiven()) {
                            CommandCapture cmd;
                            cmd = new CommandCapture(0, commandStr);
                            Shell shell = RootTools.getShell(true);
                            shell.add(cmd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (bitmap != null)
                                    wallpaperManager.setBitmap(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    try {
                        if (RootTools.isAccessGiven()) {
                            CommandCapture cmd;
                            // Starts SystemUIService through the activity manager after the
                            // earlier service call.
                            cmd = new CommandCapture(0, "am startservice -n com.android.systemui/.SystemUIService");
                            Shell shell = RootTools.getShell(true);
                            shell.add(cmd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
        }
    }
	/**
	 * Adapter over the package-name array that builds each row with its label, icon, state and
	 * per-row buttons; its listeners call back into the activity's apply, color-picker and
	 * uninstall logic.
	 */
	public class ThemeAdapter extends ArrayAdapter<String>{
		private final Context context;
		private final String[] values;

 		public ThemeAdapter(Context context, String[] values) {
 			super(context, R.layout.list_item, values);
 		 	this.context = context;
 		 	this.values = values;
 		 }

 		@Override
 		public View getView(int position, View convertView, ViewGroup parent) {
 			LayoutInflater inflater = (LayoutInflater) context
 					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 			// A new row is inflated on every call and convertView is ignored, so each row's
 			// listeners capture that row's own packageName.
 			final View rowView = inflater.inflate(R.layout.list_item, parent, false);
 			TextView title = (TextView) rowView.findViewById(R.id.title);
			TextView status = (TextView) rowView.findViewById(R.id.status);
 		 	ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			ImageView colorBtn = (ImageView) rowView.findViewById(R.id.colorable);
 		 	ImageView applyBtn = (ImageView) rowView.findViewById(R.id.apply);
 		 	ImageView uninstallBtn = (ImageView) rowView.findViewById(R.id.uninstall);
 		 	final String packageName = values[position];
 		 	ApplicationInfo ai = null;
 		 	try {
 		 		ai = getPackageManager().getApplicationInfo(packageName, 0);
 		 	} catch (final Exception e) {
 		 	}
 		 	// Falls back to "(unknown)" when the package lookup fails; the built-in and System UI
 		 	// rows are relabelled further down anyway.
 		 	String applicationName = (String) (ai != null ? getPackageManager()
 		 			.getApplicationLabel(ai) : "(unknown)");
 			final Drawable drawable;
 		 	// Reference comparison against the same SYSTEMUI constant that getThemeList puts in
 		 	// the array.
 		 	if(packageName == SYSTEMUI) {
 				drawable = getResources().getDrawable(R.drawable.ic_battery);
 			} else {
 				drawable = getPackageManager().getApplicationIcon(ai);
 			}
			
		
 		    applyBtn.setOnClickListener(new View.OnClickListener(){
 		       @Override
 		       public void onClick(View v) {
 				   // If the lookup fails, themeName and themePath stay empty and are saved that way. A
 				   // package without meta-data throws on getBoolean after themeName and themePath are
 				   // already set, so colorable stays false.
 				   String themeName = "";
 					String themePath = "";
 					boolean colorable = false;
                    try {
                         ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
 						themeName = ai.packageName;
 						themePath = ai.sourceDir;
 						colorable = ai.metaData.getBoolean("xbatterythemer.COLORABLE", false);
 					} catch (Exception e) {
                         e.printStackTrace();
                     }
					// The built-in theme is always treated as colorable, whatever its meta-data
					// says.
					if(themeName.equals(MY_PACKAGE_NAME))
						colorable = true;
 					apply(themeName, themePath, colorable, drawable);
			  }
 		    });
			
			uninstallBtn.setOnClickListener(new View.OnClickListener(){
 		       @Override
 		       public void onClick(View view) {
 				   ApplicationInfo ai = null;
                    try {
                        ai = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The package URI is built from the looked-up ApplicationInfo, and the
                    // uninstall screen is started for a result so onActivityResult rebuilds the
                    // list when it returns.
                    Intent localIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + ai.packageName));
                    startActivityForResult(localIntent, 0);
			     //uninstall
			  }
 		    });
			
		colorBtn.setOnClickListener(new View.OnClickListener(){
 		   @Override
 		   public void onClick(View v) {
			  // -1 matches both the reset written by apply and the default used when no colour was
			  // ever saved.
			  int color = pref.getInt("color", -1);
 		      devmilColorPicker(color);
 		      //color picker
 		}
 		});
			// Example: saved theme P, user taps P: the row is gray, apply and uninstall are
			// hidden, and the colour button appears only if "colorable" is true or P is the
			// built-in theme. If the user taps Q instead, Q's row is gray and keeps the layout's
			// own apply and uninstall visibility, while every other row hides both buttons.
			if(packageName.equals(mSelectedTheme)){ //last highlighted
				rowView.setBackgroundColor(Color.LTGRAY);
				if(pref.getString("themename", "").equals(packageName)) { // last selected
					applyBtn.setVisibility(View.GONE);
					uninstallBtn.setVisibility(View.GONE);
					if(pref.getBoolean("colorable", false) || packageName.equals(MY_PACKAGE_NAME))
						colorBtn.setVisibility(View.VISIBLE);
					}
				}
			else {
				applyBtn.setVisibility(View.GONE);
				uninstallBtn.setVisibility(View.GONE);
			}		
			// The built-in and System UI rows get fixed labels and never offer uninstall, whatever
			// their selection state.
			if(packageName.equals(MY_PACKAGE_NAME))
			{
				applicationName = "Circle [built-in]";
				uninstallBtn.setVisibility(View.GONE);
			}
			else if(packageName.equals(SYSTEMUI)) {
				applicationName = "System Default";
				uninstallBtn.setVisibility(View.GONE);
   		       }
				
 		   title.setText(applicationName);
 		   imageView.setImageDrawable(drawable);
								
		// The default here is SYSTEMUI rather than "", so with no saved theme the System Default
		// row is labelled CURRENT.
		if(packageName.equals(pref.getString("themename", SYSTEMUI)))
			status.setText("CURRENT");
		
 		return rowView;
 		}
 	}
  
}
