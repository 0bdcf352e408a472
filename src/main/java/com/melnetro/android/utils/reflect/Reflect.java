package com.melnetro.android.utils.reflect;

import java.lang.reflect.Field;

/**
 * 反射读写对象（或类的静态）字段，字段可在父类中声明。失败时抛出 {@link ReflectException}。
 */
public class Reflect {
    private final Object mObject;
    private final Class<?> mType;

    private Reflect(Class<?> type, Object object) {
        mType = type;
        mObject = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object.getClass(), object);
    }

    /**
     * 按类名反射该类的静态字段
     */
    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public Object get(String name) {
        try {
            return field(name).get(mObject);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    public <T> T get(String name, Class<T> type) {
        return type.cast(get(name));
    }

    public Reflect set(String name, Object value) {
        try {
            field(name).set(mObject, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    private Field field(String name) {
        for (Class<?> cls = mType; cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 到父类中查找
            }
        }
        throw new ReflectException(new NoSuchFieldException(name + " in " + mType.getName()));
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
