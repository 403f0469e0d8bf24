/*
 * Reflection helpers that look up methods through a class chain and copy map keys into a typed
 * array. supportMethodInSubClass uses getDeclaredMethod to find out whether a method is declared
 * on the object's own runtime class rather than inherited.
 */
package com.syverio.client.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Map;

public class CommonUtils {
    /**
     * Walks from the runtime class up through the superclasses, stopping before Object, and
     * returns the first declared match, private ones included. Methods declared only on Object are
     * never found and give null.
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
     * A null or empty map gives null rather than an empty array.
     */
    public static final <T, V> T[] getKeysArrayFromMap(Map<T, V> map, Class<T> genericType) {
        T[] keyArray = null;

        if (map != null && map.size() > 0) {
            keyArray = (T[]) Array.newInstance(genericType, map.size());
            map.keySet().toArray(keyArray);
        }

        return keyArray;
    }

    public static boolean supportMethodInSubClass(Object o, String methodName, Class<?>... parameterTypes) {
        if (o != null) {
            if (methodName != null) {
                Method method = getDeclaredMethod(o, methodName, parameterTypes);

                if (method == null) {
                    return false;
                }

                String definedClassName = method.getDeclaringClass().getName();
                String objectClassName = o.getClass().getName();

                // Example: if B extends A and only A declares foo(), the lookup finds A.foo, the
                // class names differ, and the result is false.
                if (!definedClassName.equals(objectClassName)) {
                    return false;
                }

                String declaredName = method.getName();
                if (declaredName != null && methodName.equals(declaredName)) {
                    if (methodName.equals(declaredName)) {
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
