// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the one ListenableFuture implementation.
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class SimpleFuture<V> implements ListenableFuture<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Runnable> listeners = new ArrayList<>();
    private V value;
    private Throwable error;
    private boolean cancelled;

    /** A future completed at once with what the callable gives or throws. */
    public static <T> SimpleFuture<T> of(Callable<T> callable) {
        // The callable runs right here on the calling thread, so each future made this way is
        // already done when returned, unlike SDK futures, which complete later on a background
        // thread.
        SimpleFuture<T> future = new SimpleFuture<>();
        try {
            future.set(callable.call());
        } catch (Throwable t) {
            future.setException(t);
        }
        return future;
    }

    public static <T> SimpleFuture<T> completed(T value) {
        SimpleFuture<T> future = new SimpleFuture<>();
        future.set(value);
        return future;
    }

    public void set(V result) {
        complete(result, null, false);
    }

    public void setException(Throwable t) {
        complete(null, t, false);
    }

    private void complete(V result, Throwable t, boolean cancel) {
        List<Runnable> toRun;
        synchronized (this) {
            if (done.getCount() == 0) return;
            value = result;
            error = t;
            cancelled = cancel;
            done.countDown();
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        toRun.forEach(Runnable::run);
    }

    @Override
    public void addDoneListener(Runnable listener) {
        synchronized (this) {
            if (done.getCount() != 0) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    @Override
    public synchronized boolean removeDoneListener(Runnable listener) {
        return listeners.remove(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) return false;
        complete(null, null, true);
        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        done.await();
        return result();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) throw new TimeoutException();
        return result();
    }

    private synchronized V result() throws ExecutionException {
        if (cancelled) throw new CancellationException();
        if (error != null) throw new ExecutionException(error);
        return value;
    }
}
