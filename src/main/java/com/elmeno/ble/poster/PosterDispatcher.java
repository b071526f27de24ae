/*
 * Delivers one event to one observer by reflection. post finds the matching public method on the
 * caller's thread and wraps the invocation in a Runnable. It then picks where the Runnable runs
 * from the method's RunOn or defaultMode, and from whether the caller is on the main looper.
 * Exceptions thrown inside the observer are logged and do not reach the caller.
 */
package com.elmeno.ble.poster;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elmeno.ble.util.NLogUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

/**
 * Calls an observer's method on the thread its RunOn asks for, or the default mode's thread.
 * The method is found by name and parameter types, or else by a Tag carrying the name.
 */
public class PosterDispatcher {
    private final ExecutorService executorService;
    private final ThreadMode defaultMode;
    private final Poster mainPoster = new MainPoster();
    private final Poster asyncPoster = new AsyncPoster();

    public PosterDispatcher(@NonNull ExecutorService executorService, @NonNull ThreadMode defaultMode) {
        this.executorService = executorService;
        this.defaultMode = defaultMode;
    }

    public void post(@NonNull Object owner, @NonNull MethodInfoGenerator.MethodInfo info) {
        post(owner, info, false);
    }

    /**
     * With tagRequired only a method carrying the Tag of the call's name is called.
     */
    public void post(@NonNull final Object owner, @NonNull final MethodInfoGenerator.MethodInfo info, boolean tagRequired) {
        final Method method = findMethod(owner.getClass(), info, tagRequired);
        // An observer with no matching method is skipped without a log, so an observer may declare
        // only the callbacks it wants.
        if (method == null) {
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(owner, info.parameters);
                } catch (Exception e) {
                    // InvocationTargetException wraps the observer's own exception, so the log
                    // prints that cause when there is one.
                    NLogUtil.e("post " + info.name + " failed: " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        };
        RunOn runOn = method.getAnnotation(RunOn.class);
        // UNSPECIFIED counts as absent; if defaultMode is itself UNSPECIFIED, no case matches and
        // the call runs inline in the default branch.
        ThreadMode mode = runOn == null || runOn.value() == ThreadMode.UNSPECIFIED ? defaultMode : runOn.value();
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        // MAIN runs inline only on the main thread and otherwise goes through the main Handler.
        // BACKGROUND is the reverse and moves main-thread calls to the executor. ASYNC always uses
        // the executor.
        switch (mode) {
            case MAIN:
                if (onMain) {
                    call.run();
                } else {
                    mainPoster.enqueue(call);
                }
                break;
            case BACKGROUND:
                if (onMain) {
                    asyncPoster.enqueue(call);
                } else {
                    call.run();
                }
                break;
            case ASYNC:
                asyncPoster.enqueue(call);
                break;
            default:
                call.run();
                break;
        }
    }

    private static Method findMethod(Class<?> type, MethodInfoGenerator.MethodInfo info, boolean tagRequired) {
        for (Method method : type.getMethods()) {
            Tag tag = method.getAnnotation(Tag.class);
            // A Tag overrides the method's name: a tagged method matches only by its Tag value,
            // even if its name equals the call's name. An untagged method matches by name unless
            // tagRequired is set.
            boolean named = tag != null ? info.name.equals(tag.value()) : !tagRequired && info.name.equals(method.getName());
            // Types must be equal element by element, e.g. (NlsBleDevice, int, int) for
            // onBondStateChanged, so a method taking Integer does not match; the first method
            // getMethods yields wins.
            if (named && Arrays.equals(method.getParameterTypes(), info.parameterTypes)) {
                // observers of classes that are not public (anonymous, nested) are called too
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    private static class MainPoster implements Poster {
        /**
         * Bound to the main looper, so enqueued calls run on the main thread in the order they
         * were posted; clear drops every pending one.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void enqueue(@NonNull Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void clear() {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private class AsyncPoster implements Poster {
        @Override
        public void enqueue(@NonNull Runnable runnable) {
            executorService.execute(runnable);
        }

        @Override
        public void clear() {
        }
    }
}
