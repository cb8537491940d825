/*
 * Stand-in for the Xposed framework's API: a callback run before and after a hooked method.
 * XposedBridge.invoke runs it.
 */
package de.robv.android.xposed;

public abstract class XC_MethodHook {
	protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
	}

	protected void afterHookedMethod(MethodHookParam param) throws Throwable {
	}

	public static class MethodHookParam {
		public Object thisObject;
		public Object[] args;
		Object result;
		boolean returnEarly;

		public void setResult(Object result) {
			this.result = result;
			returnEarly = true;
		}
	}
}
