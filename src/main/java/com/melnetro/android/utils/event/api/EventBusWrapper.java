/*
 * Reflection-based event bus backed by one static subscription list, guarded by synchronizing on
 * that list. register adds one entry for each qualifying annotated method on the subscriber's
 * class chain. post matches the event against each entry's parameter type and runs the matches on
 * the main thread. unregister, unregisterByClassName and exit remove entries and mark them
 * inactive, so deliveries already queued skip them.
 */
package com.melnetro.android.utils.event.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetro.android.utils.event.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 事件总线：订阅者用 {@link Subscribe} 标记只有一个参数的 public 方法（onEventMainThread），
 * post 的事件按参数类型（含父类和接口）分发给订阅者，并在主线程执行。
 */
public final class EventBusWrapper {
    private static final String TAG = "EventBusWrapper";

    /**
     * Each entry holds its subscriber strongly, so the object stays reachable until it is
     * unregistered.
     */
    private static final List<Subscription> sSubscriptions = new ArrayList<Subscription>();
    private static volatile Handler sMainHandler;

    private EventBusWrapper() {
    }

    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (sSubscriptions) {
            // Registering the same object a second time, matched by identity, is ignored, so its
            // methods are not listed twice.
            for (Subscription subscription : sSubscriptions) {
                if (subscription.subscriber == subscriber) {
                    // 已注册
                    return;
                }
            }
            // Scans from the subscriber's class upward and stops at the first java., javax. or
            // android. class, so framework superclasses are not scanned.
            for (Class<?> cls = subscriber.getClass(); cls != null && !isSystemClass(cls); cls = cls.getSuperclass()) {
                for (Method method : cls.getDeclaredMethods()) {
                    // A method qualifies when it is annotated, public, non-static and takes
                    // exactly one parameter. A superclass copy that the subclass overrides is
                    // skipped, so one event reaches that method only once.
                    if (method.isAnnotationPresent(Subscribe.class)
                            && Modifier.isPublic(method.getModifiers())
                            && !Modifier.isStatic(method.getModifiers())
                            && method.getParameterTypes().length == 1
                            && !isOverridden(subscriber.getClass(), cls, method)) {
                        // setAccessible lets invoke reach a public method declared in a non-public
                        // class, such as a private inner subscriber.
                        method.setAccessible(true);
                        sSubscriptions.add(new Subscription(subscriber, method));
                    }
                }
            }
        }
    }

    public static void unregister(Object subscriber) {
        synchronized (sSubscriptions) {
            Iterator<Subscription> it = sSubscriptions.iterator();
            while (it.hasNext()) {
                Subscription subscription = it.next();
                if (subscription.subscriber == subscriber) {
                    // Clearing the flag stops events that post has already copied into a pending
                    // targets list from reaching this subscriber.
                    subscription.active = false;
                    it.remove();
                }
            }
        }
    }

    /**
     * 注销类型为 cls 的所有订阅者
     */
    public static void unregisterByClassName(Class<?> cls) {
        synchronized (sSubscriptions) {
            Iterator<Subscription> it = sSubscriptions.iterator();
            while (it.hasNext()) {
                Subscription subscription = it.next();
                // Class names are compared, not Class objects, so only the exact class matches and
                // subclasses do not.
                if (subscription.subscriber.getClass().getName().equals(cls.getName())) {
                    subscription.active = false;
                    it.remove();
                }
            }
        }
    }

    public static void post(final Object event) {
        if (event == null) {
            return;
        }
        // Targets are collected under the lock and delivered outside it, so a handler may register
        // or unregister without breaking the iteration.
        final List<Subscription> targets = new ArrayList<Subscription>();
        synchronized (sSubscriptions) {
            for (Subscription subscription : sSubscriptions) {
                // isInstance matches by assignability: a method taking Object receives every
                // event, and one taking an interface receives each event that implements it.
                if (subscription.eventType.isInstance(event)) {
                    targets.add(subscription);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // On the main thread, handlers run before post returns. From any other thread they run
        // later on the main looper, in the order the posts were made.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(targets, event);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(targets, event);
                }
            });
        }
    }

    /**
     * 应用退出时清除所有订阅
     */
    public static void exit() {
        synchronized (sSubscriptions) {
            for (Subscription subscription : sSubscriptions) {
                subscription.active = false;
            }
            sSubscriptions.clear();
        }
    }

    private static void deliver(List<Subscription> targets, Object event) {
        for (Subscription subscription : targets) {
            // Entries unregistered between post and delivery are skipped here.
            if (!subscription.active) {
                continue;
            }
            try {
                subscription.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                // An exception thrown by a handler is logged and delivery continues with the next
                // subscriber; an access error instead aborts delivery by throwing.
                Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to "
                        + subscription.subscriber.getClass(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean isSystemClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    /**
     * 子类重写了同一个订阅方法时，只登记子类的那一个
     */
    private static boolean isOverridden(Class<?> subscriberClass, Class<?> declaringClass, Method method) {
        // Walks from the subscriber's class up to, but not including, the declaring class.
        // Example: if B extends A and both declare onEvent(Msg), A's copy returns true and only
        // B's is registered.
        for (Class<?> cls = subscriberClass; cls != declaringClass; cls = cls.getSuperclass()) {
            try {
                cls.getDeclaredMethod(method.getName(), method.getParameterTypes());
                return true;
            } catch (NoSuchMethodException e) {
                // 继续向上查找
            }
        }
        return false;
    }

    private static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (EventBusWrapper.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;
        /**
         * volatile because unregister can clear the flag on one thread while deliver reads it on
         * the main thread.
         */
        volatile boolean active = true;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
            // The event type is the single parameter type; register has already checked that there
            // is exactly one.
            this.eventType = method.getParameterTypes()[0];
        }
    }
}
