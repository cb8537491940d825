/*
 * Stand-in for the Xposed framework's helpers. callMethod is how a run calls a hooked method, as
 * the device's runtime would.
 */
package de.robv.android.xposed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class XposedHelpers {
	/** The last argument is the callback; the others are the method's parameter types. */
	public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
			Object... parameterTypesAndCallback) throws ReflectiveOperationException {
		int last = parameterTypesAndCallback.length - 1;
		Class<?>[] types = Arrays.copyOf(parameterTypesAndCallback, last, Class[].class);
		Method method = Class.forName(className, false, classLoader).getDeclaredMethod(methodName, types);
		XposedBridge.hooks.computeIfAbsent(method, m -> new ArrayList<XC_MethodHook>())
				.add((XC_MethodHook) parameterTypesAndCallback[last]);
	}

	public static Object getObjectField(Object obj, String fieldName) throws ReflectiveOperationException {
		Field field = obj.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(obj);
	}

	public static Object callMethod(Object obj, String methodName, Object... args) throws Throwable {
		for (Method method : obj.getClass().getDeclaredMethods())
			if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length)
				return XposedBridge.invoke(method, obj, args);
		throw new NoSuchMethodException(methodName);
	}
}
