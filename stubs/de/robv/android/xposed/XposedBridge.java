/*
 * Stand-in for the Xposed framework's bridge: hooks kept by method; invoke runs the before
 * callbacks, the method unless a result was set, then the after callbacks.
 */
package de.robv.android.xposed;

import android.util.Log;

import de.robv.android.xposed.XC_MethodHook.MethodHookParam;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XposedBridge {
	/** The hooks of this process; a new process (a loader's run) starts with none. */
	public static final Map<Method, List<XC_MethodHook>> hooks = new HashMap<Method, List<XC_MethodHook>>();

	public static void log(String text) {
		Log.i("Xposed", text);
	}

	public static void log(Throwable t) {
		Log.e("Xposed", "", t);
	}

	static Object invoke(Method method, Object thisObject, Object[] args) throws Throwable {
		List<XC_MethodHook> callbacks = hooks.getOrDefault(method, new ArrayList<XC_MethodHook>());
		MethodHookParam param = new MethodHookParam();
		param.thisObject = thisObject;
		param.args = args;
		for (XC_MethodHook callback : callbacks)
			callback.beforeHookedMethod(param);
		if (!param.returnEarly) {
			try {
				method.setAccessible(true);
				param.result = method.invoke(thisObject, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
		for (XC_MethodHook callback : callbacks)
			callback.afterHookedMethod(param);
		return param.result;
	}
}
