package com.melnetro.android.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用服务注册表：应用启动时登记各服务的 {@link Creator}，使用方按接口类型取得实现，
 * 使上层模块向下层提供实现（例如红点初始化钩子）。
 */
public final class AppServiceManager {
    private static final Map<Class<?>, Creator<?>> sCreators = new HashMap<Class<?>, Creator<?>>();

    private AppServiceManager() {
    }

    public static void register(Creator<?> creator) {
        if (creator == null) {
            return;
        }
        synchronized (sCreators) {
            sCreators.put(creator.getKey(), creator);
        }
    }

    public static void register(List<? extends Creator<?>> creators) {
        if (creators == null) {
            return;
        }
        for (Creator<?> creator : creators) {
            register(creator);
        }
    }

    /**
     * 返回 key 对应的服务实现，未登记时返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> key, Object... args) {
        Creator<?> creator;
        synchronized (sCreators) {
            creator = sCreators.get(key);
        }
        if (creator == null) {
            return null;
        }
        if (creator instanceof SingletonCreator) {
            return (T) ((SingletonCreator<?>) creator).getInstance(args);
        }
        return (T) creator.create(args);
    }

    /**
     * 服务实现的创建者
     */
    public interface Creator<T> {
        Object create(Object[] args);

        Class<T> getKey();
    }

    /**
     * 只创建一次，之后都返回同一个实现
     */
    public static abstract class SingletonCreator<T> implements Creator<T> {
        private Object mInstance;

        @Override
        public abstract Object create(Object[] args);

        synchronized Object getInstance(Object[] args) {
            if (mInstance == null) {
                mInstance = create(args);
            }
            return mInstance;
        }
    }
}
