// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: reflective lookups
// used by BroadcastManagerProxy. None of them throws a checked exception; a lookup that finds
// nothing returns null.
package com.ironsource.adqualitysdk.sdk.internal;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /** A public static method of cls named name that accepts args. */
    static Method findMethod(Class cls, String name, List<Object> args) {
        return cls == null ? null : find(cls, name, args, true);
    }

    /** A public instance method of target's class named name that accepts args. */
    static Method findInstanceMethod(Object target, String name, List<Object> args) {
        return target == null ? null : find(target.getClass(), name, args, false);
    }

    /** The named class, or null when it is absent. */
    static Class findClass(String className, boolean initialize) {
        try {
            return Class.forName(className, initialize, ReflectionHelper.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static Method find(Class<?> cls, String name, List<Object> args, boolean isStatic) {
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers()) != isStatic) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.size()) {
                continue;
            }
            boolean accepts = true;
            for (int i = 0; i < types.length && accepts; i++) {
                Object arg = args.get(i);
                accepts = arg == null ? !types[i].isPrimitive() : types[i].isInstance(arg);
            }
            if (accepts) {
                return method;
            }
        }
        return null;
    }
}
