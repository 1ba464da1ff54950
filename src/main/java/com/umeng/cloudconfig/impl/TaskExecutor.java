/*
 * Chooses the thread on which stream values are delivered. createWorker returns either a
 * main-thread worker, which runs tasks inline on the main looper or posts them through a Handler,
 * or a worker that submits them to one shared fixed pool of five threads. getInstance returns the
 * pool-backed instance, and the nested Executor exposes that instance along with direct pool
 * submission. A main-thread instance builds its MainWorker lazily and reuses it on later
 * createWorker calls.
 */
package com.umeng.cloudconfig.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor {

    // descriptor of the lazily delegated mainWorker property
    static final PropertyDescriptor[] delegatedProperties = {(PropertyDescriptor) ReflectionFactory.property(
            new PropertyReferenceImpl(ReflectionFactory.classReference(TaskExecutor.class), "mainWorker",
                    "getMainWorker()Lcom/heytap/nearx/cloudconfig/observable/Scheduler$MainWorker;"))};

    public static final Executor EXECUTOR = new Executor();

    /**
     * Shared by every ExecutorWorker and by Executor.execute; at most five tasks run at once while
     * the rest wait in the pool's queue.
     */
    private static final ExecutorService ioExecutor = Executors.newFixedThreadPool(5);

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private static final TaskExecutor MAIN_INSTANCE = new TaskExecutor(true);

    /**
     * Chooses the worker kind in createWorker; getInstance returns an instance with this set to
     * false.
     */
    private final boolean mainThread;

    private final LazyValue mainWorker;

    private TaskExecutor() {
        this(false);
    }

    private TaskExecutor(boolean mainThread) {
        this.mainThread = mainThread;
        // The factory runs only for the lazy value, so a pool-backed instance that never reads it
        // does not create a main-thread Handler.
        mainWorker = LazyUtil.lazy(new Action0() {
            @Override
            public Object invoke() {
                return new MainWorker();
            }
        });
    }

    public static final TaskExecutor getInstance() {
        return INSTANCE;
    }

    public static final ExecutorService getExecutor() {
        return ioExecutor;
    }

    /**
     * Pool workers are new on every call but all feed the same pool, so making one per value adds
     * no threads.
     */
    public final Worker createWorker() {
        if (mainThread) {
            return (MainWorker) mainWorker.getValue();
        }
        ExecutorService ioExecutor = TaskExecutor.ioExecutor;
        Checks.checkExpressionNotNull(ioExecutor, "ioExecutor");
        return new ExecutorWorker(ioExecutor);
    }

    public interface Worker {
        void schedule(Runnable action);
    }

    /**
     * Static facade over the pool-backed instance and its pool.
     */
    public static final class Executor {

        private Executor() {
        }

        public static TaskExecutor getInstance() {
            return TaskExecutor.getInstance();
        }

        public static void execute(Runnable task) {
            Checks.checkParameter(task, "task");
            TaskExecutor.getExecutor().execute(task);
        }
    }

    public static final class MainWorker implements Worker {
        /**
         * Bound to the main looper, so the worker can be constructed on any thread and still post
         * to the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public final void schedule(final Runnable action) {
            Checks.checkParameter(action, "action");
            // Already on the main thread: the task runs now instead of being posted, so it has
            // finished before schedule returns.
            if (Checks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                action.run();
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    action.run();
                }
            });
        }
    }

    public static final class ExecutorWorker implements Worker {

        private final java.util.concurrent.Executor executor;

        /**
         * Wraps any java.util.concurrent.Executor; createWorker always passes the shared io pool.
         */
        public ExecutorWorker(java.util.concurrent.Executor executor) {
            Checks.checkParameter(executor, "executor");
            this.executor = executor;
        }

        @Override
        public final void schedule(Runnable action) {
            Checks.checkParameter(action, "action");
            executor.execute(action);
        }
    }

}
