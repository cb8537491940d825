/* Stand-in for the Xposed framework's API: what a module is told of a package whose resources load. */
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

public class XC_InitPackageResources {
	public static class InitPackageResourcesParam {
		public String packageName;
		public XResources res;
	}
}
