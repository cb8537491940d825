/*
 * Stand-in for the RootTools library (a device's root shell). The device has no root unless a run
 * sets accessGiven; nothing is ever executed on this machine.
 */
package com.stericson.RootTools;

import com.stericson.RootTools.execution.Shell;

import java.io.IOException;

public class RootTools {
	public static boolean accessGiven;

	public static boolean isAccessGiven() {
		return accessGiven;
	}

	public static Shell getShell(boolean root) throws IOException {
		if (root && !accessGiven)
			throw new IOException("root access denied");
		return Shell.ROOT;
	}
}
