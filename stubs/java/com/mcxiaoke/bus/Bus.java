// Stand-in for xBus 1.0 (com.mcxiaoke.bus.Bus): an in-process event bus delivering to @BusReceiver methods.
package com.mcxiaoke.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mcxiaoke.bus.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bus {

    public enum EventMode {
        Sender, Main, Thread
    }

    private static final String TAG = "Bus";
    private static final Bus DEFAULT = new Bus();

    private final Map<Object, List<Method>> targets = new LinkedHashMap<>();
    private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private boolean debug;

    public static Bus getDefault() {
        return DEFAULT;
    }

    public Bus setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Registers the target's public @BusReceiver methods (it may have none) and replays sticky events to them. */
    public <T> void register(T target) {
        List<Method> methods = new ArrayList<>();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(BusReceiver.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        List<Object> sticky;
        synchronized (this) {
            targets.put(target, methods);
            sticky = new ArrayList<>(stickyEvents.values());
        }
        for (Object event : sticky) {
            deliver(target, methods, event);
        }
    }

    /** Unregistering a target that was never registered is allowed. */
    public synchronized <T> void unregister(T target) {
        targets.remove(target);
    }

    public <E> void post(E event) {
        Map<Object, List<Method>> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<>(targets);
        }
        for (Map.Entry<Object, List<Method>> entry : snapshot.entrySet()) {
            deliver(entry.getKey(), entry.getValue(), event);
        }
    }

    /** Posts the event and keeps it (the last one per class) for targets registered later. */
    public <E> void postSticky(E event) {
        synchronized (this) {
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    private void deliver(final Object target, List<Method> methods, final Object event) {
        for (final Method method : methods) {
            if (!method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                continue;
            }
            if (debug) {
                Log.d(TAG, "deliver " + event.getClass().getSimpleName() + " to " + target.getClass().getSimpleName() + "." + method.getName());
            }
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    invoke(target, method, event);
                }
            };
            EventMode mode = method.getAnnotation(BusReceiver.class).mode();
            if (mode == EventMode.Sender || (mode == EventMode.Main && Looper.myLooper() == Looper.getMainLooper())) {
                call.run();
            } else if (mode == EventMode.Main) {
                mainHandler.post(call);
            } else {
                executor.execute(call);
            }
        }
    }

    private void invoke(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }
}
