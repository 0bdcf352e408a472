/*
 * Wraps a class, plus either an instance for instance fields or null for static ones, and reads or
 * writes fields by name through reflection. Field lookup walks from the wrapped class up the
 * superclass chain and makes each found field accessible. Lookup and access failures surface as
 * the unchecked ReflectException.
 */
package com.bravadex.android.service.utils.reflect;

import java.lang.reflect.Field;

/**
 * 反射工具：包装一个对象（或一个类的静态成员），按名字读写字段，包括父类中的私有字段。
 * 找不到类或字段时抛出 ReflectException。
 */
public class Reflect {

    private final Object mObject;
    private final Class<?> mType;

    private Reflect(Class<?> type, Object object) {
        mType = type;
        mObject = object;
    }

    /**
     * 包装一个对象，读写其实例字段。
     */
    public static Reflect on(Object object) {
        // Uses the object's runtime class, so fields of its actual subclass are searched first.
        // The object must not be null.
        return new Reflect(object.getClass(), object);
    }

    /**
     * 按类名包装一个类，读写其静态字段。
     */
    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * 读字段的值。
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        try {
            return (T) field(name).get(mObject);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * 读字段的值，并转换为指定类型。
     */
    public <T> T get(String name, Class<T> type) {
        // type.cast throws ClassCastException on a mismatch, and a null field value passes through
        // as null.
        return type.cast(get(name));
    }

    /**
     * 写字段的值。
     */
    public Reflect set(String name, Object value) {
        try {
            Field field = field(name);
            field.set(mObject, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    private Field field(String name) {
        Class<?> type = mType;
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // On a miss the search moves up one class, so the declaration nearest the wrapped
                // class shadows same-named fields higher up.
                type = type.getSuperclass();
            }
        }
        // Reached only after the whole chain up to Object has been searched without a match.
        throw new ReflectException(new NoSuchFieldException(name + " in " + mType.getName()));
    }

    /**
     * 反射失败
     */
    public static class ReflectException extends RuntimeException {
        ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
