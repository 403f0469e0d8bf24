package com.syverio.client.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Map;

public class CommonUtils {
    /**
     * Walks up from the runtime class and stops before Object, so methods declared only on Object
     * are never found; returns null when no class declares it.
     */
    private static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                // not declared here, try the superclass
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty array, for a null or empty map; genericType is needed to build a
     * typed array at runtime.
     */
    public static final <T, V> T[] getKeysArrayFromMap(Map<T, V> map, Class<T> genericType) {
        T[] keyArray = null;

        if (map != null && map.size() > 0) {
            keyArray = (T[]) Array.newInstance(genericType, map.size());
            map.keySet().toArray(keyArray);
        }

        return keyArray;
    }

    /**
     * True only when the method is declared directly on the object's own runtime class, not
     * inherited from a superclass.
     */
    public static boolean supportMethodInSubClass(Object o, String language_method_on_getLanguage, Class<?>... parameterTypes) {
        if (o != null) {
            if (language_method_on_getLanguage != null) {
                Method method = getDeclaredMethod(o, language_method_on_getLanguage, parameterTypes);

                if (method == null) {
                    return false;
                }

                String definedClassName = method.getDeclaringClass().getName();
                String activityClassName = o.getClass().getName();

                if (!definedClassName.equals(activityClassName)) {
                    return false;
                }

                String methodName = method.getName();
                if (methodName != null && language_method_on_getLanguage.equals(methodName)) {
                    if (language_method_on_getLanguage.equals(methodName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void method() {
    }
}
