/* Stand-in for the Xposed framework's API: a module hook called once as the zygote starts. */
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
	void initZygote(StartupParam startupParam) throws Throwable;

	class StartupParam {
		/** The module's APK. */
		public String modulePath;
	}
}
