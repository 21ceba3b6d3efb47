package com.aldenor.orpheodroidutils;

public class ClassUtils {

    /**
     * @return a new instance of the named class, or null when the name is empty or the class
     * cannot be created.
     */
    public static Object newInstanceFromClassName(String className) {
        if (className == null || className.isEmpty()) return null;
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            return null;
        }
    }
}
