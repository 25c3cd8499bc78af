/*
 * Calls a named method on an object by reflection and returns its result, or null for void
 * methods.
 */
package log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class ReflectUtils {
    private static final HashMap<Object, Method> methodCache = new HashMap<>();

    public static Object invokeMethod(Object obj, String methodName, Class[] parameterType, Object ...parameterValue)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only public methods, including inherited ones, matched exactly by
        // parameterType.
        Method method = obj.getClass().getMethod(methodName, parameterType);
        method.setAccessible(true);
        return method.invoke(obj, parameterValue);
    }
}
