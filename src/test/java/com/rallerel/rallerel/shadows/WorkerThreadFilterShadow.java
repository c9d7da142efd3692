package com.rallerel.rallerel.shadows;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric runs a Filter's performFiltering on the calling (main) thread; a device runs it on a
 * worker thread and hands its results to the calling thread, as this does, so a filter that waits
 * for an answer the main thread delivers (the ticker suggestions) does not hang the app. The
 * calling thread goes on once the worker waits or ends, so the two never change the app's state at
 * the same moment. As on a device, one filtering of a filter runs at a time, on a thread with a
 * looper.
 */
@Implements(Filter.class)
public class WorkerThreadFilterShadow {

    @RealObject
    private Filter realFilter;

    private Thread previous;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) throws Exception {
        Handler caller = new Handler(Looper.myLooper());
        Class<?> resultsType = Class.forName("android.widget.Filter$FilterResults");
        Thread before = previous;
        if (before != null) {
            before.join(2000);
        }
        Thread worker = new Thread(() -> {
            try {
                if (before != null) {
                    before.join();
                }
            } catch (InterruptedException e) {
                return;
            }
            Looper.prepare();
            Object results = ReflectionHelpers.callInstanceMethod(realFilter, "performFiltering",
                    ClassParameter.from(CharSequence.class, constraint));
            caller.post(() -> {
                ReflectionHelpers.callInstanceMethod(realFilter, "publishResults",
                        ClassParameter.from(CharSequence.class, constraint), ClassParameter.from(resultsType, results));
                if (listener != null) {
                    listener.onFilterComplete(results == null ? -1 : ReflectionHelpers.<Integer>getField(results, "count"));
                }
            });
        }, "Filter");
        worker.setDaemon(true);
        previous = worker;
        worker.start();
        while (worker.isAlive() && worker.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
    }
}
