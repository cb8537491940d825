/* Stand-in for the Xposed framework's API: what a module is told of a package whose code loads. */
package de.robv.android.xposed.callbacks;

public class XC_LoadPackage {
	public static class LoadPackageParam {
		public String packageName;
		public ClassLoader classLoader;
	}
}
