/*
 * wrap builds a dynamic proxy over the interfaces implemented by the listener's class and its
 * superclasses, and WeakHandler forwards each call to the listener through a weak reference. Once
 * the listener has been collected, calls return the zero value of their return type instead. The
 * proxy does not keep the listener alive.
 */
package com.melnetro.android.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 用弱引用包装回调：返回一个实现回调接口的代理，只弱引用原回调，
 * 原回调（通常是页面的成员）被回收后，调用不再传递。
 */
public final class WeakReferenceWrapper {
    private WeakReferenceWrapper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T wrap(T listener) {
        if (listener == null) {
            return null;
        }
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        // Walks up the superclass chain because getInterfaces lists only the interfaces declared
        // directly on each class; the LinkedHashSet drops duplicates and keeps their order.
        for (Class<?> cls = listener.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Class<?> itf : cls.getInterfaces()) {
                interfaces.add(itf);
            }
        }
        if (interfaces.isEmpty()) {
            // With no interfaces there is nothing to proxy, so the listener itself is returned and
            // held strongly.
            return listener;
        }
        // T must be an interface the listener implements, because the proxy is not an instance of
        // the listener's class.
        return (T) Proxy.newProxyInstance(listener.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[interfaces.size()]), new WeakHandler(listener));
    }

    private static final class WeakHandler implements InvocationHandler {
        private final WeakReference<Object> mReference;

        WeakHandler(Object target) {
            mReference = new WeakReference<Object>(target);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object target = mReference.get();
            // equals and hashCode use the proxy's identity, so they keep working after the target
            // is gone. toString, the remaining Object method that is routed to proxies, shows the
            // target or null.
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                return "WeakReferenceWrapper(" + target + ")";
            }
            if (target == null) {
                return defaultValue(method.getReturnType());
            }
            try {
                // setAccessible allows invoking the interface method even when that interface is
                // not public.
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwrapping rethrows the listener's own exception instead of the reflection
                // wrapper.
                throw e.getCause();
            }
        }

        private static Object defaultValue(Class<?> type) {
            // A boxed zero is needed for primitive return types, because returning null there
            // makes the proxy throw NullPointerException. Example: a boolean method returns false,
            // while void and object methods return null; int falls through to the last line.
            if (!type.isPrimitive() || type == void.class) {
                return null;
            }
            if (type == boolean.class) {
                return Boolean.FALSE;
            }
            if (type == char.class) {
                return (char) 0;
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == float.class) {
                return 0F;
            }
            if (type == double.class) {
                return 0D;
            }
            if (type == byte.class) {
                return (byte) 0;
            }
            if (type == short.class) {
                return (short) 0;
            }
            return 0;
        }
    }
}
