/* Stand-in for System UI's PowerUI: it posts the full-battery notification. */
package com.android.systemui.power;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class PowerUI {
	private final Context mContext;

	public PowerUI(Context context) {
		mContext = context;
	}

	void notifyFullBatteryNotification() {
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.ic_lock_idle_charging)
				.setContentTitle("Battery full")
				.build();
		mContext.getSystemService(NotificationManager.class).notify(1, notification);
	}
}
