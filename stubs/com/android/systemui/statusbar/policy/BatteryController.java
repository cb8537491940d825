/*
 * Stand-in for System UI's BatteryController: on each battery broadcast its icon views show System
 * UI's battery drawable (charging when plugged) at the level, and its labels the level.
 */
package com.android.systemui.statusbar.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BatteryController extends BroadcastReceiver {
	private final Context mContext;
	private final ArrayList<ImageView> mIconViews = new ArrayList<ImageView>();
	private final ArrayList<TextView> mLabelViews = new ArrayList<TextView>();

	public BatteryController(Context context) {
		mContext = context;
	}

	public void addIconView(ImageView v) {
		mIconViews.add(v);
	}

	public void addLabelView(TextView v) {
		mLabelViews.add(v);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
			return;
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		int icon = mContext.getResources().getIdentifier(plugged ? "stat_sys_battery_charge" : "stat_sys_battery",
				"drawable", mContext.getPackageName());
		for (ImageView v : mIconViews) {
			v.setImageResource(icon);
			v.setImageLevel(level);
		}
		for (TextView v : mLabelViews)
			v.setText(level + "%");
	}
}
