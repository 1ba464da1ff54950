/*
 * A small push-based stream: emit hands each value to every registered subscriber, and subscribe
 * wraps callbacks in an ActionSubscriber, runs the OnSubscribe hook and returns a Subscription.
 * map and observeOn build derived streams whose hook subscribes to this stream once per downstream
 * subscriber, either transforming each value or rescheduling it on a TaskExecutor worker. That
 * upstream Subscription is stored under the downstream subscriber and ends when that subscriber
 * unsubscribes. When the last subscriber leaves, onUnsubscribe runs, and for a derived stream this
 * clears its parent.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Unit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Observable<T> {

    /**
     * Called with each new subscriber; a derived stream uses it to subscribe to its parent.
     */
    private final OnSubscribe<T> onSubscribe;

    /**
     * Runs when unsubscribing leaves no subscribers and on clear; it may be null, since every use
     * checks for it.
     */
    private final Action0 onUnsubscribe;

    /**
     * Copy-on-write, so emit and onError iterate over a snapshot, and a subscriber can unsubscribe
     * during delivery without a ConcurrentModificationException.
     */
    private final List<Subscriber<T>> subscribers;

    // 目标调度
    private TaskExecutor scheduler;

    // For a stream made by map or observeOn: the upstream subscription made for each subscriber.
    private Map<Callback, Subscription> upstreams;

    /**
     * Streams are built through Creator.create.
     */
    private Observable(OnSubscribe<T> onSubscribe, Action0 onUnsubscribe) {
        this.onSubscribe = onSubscribe;
        this.onUnsubscribe = onUnsubscribe;

        subscribers = new CopyOnWriteArrayList<Subscriber<T>>();
    }

    /**
     * Shared factory; its emit and create methods are static but are called through this field.
     */
    public static final Creator CREATOR = new Creator();

    /**
     * errorAction may be null, in which case ActionSubscriber ignores errors for this subscriber.
     */
    public Subscription subscribe(final Callback<? super T, Unit> action, final Callback<? super Throwable, Unit> errorAction) {
        Checks.checkParameter(action, "subscriber");
        return subscribe(new ActionSubscriber<T>(action, errorAction));
    }

    private Subscription subscribe(final Subscriber<T> subscriber) {
        Checks.checkParameter(subscriber, "subscriber");

        // A subscriber already in the list is not added twice, though the OnSubscribe hook still
        // runs again for it.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }

        // A failure in the hook is not thrown to the caller; it is broadcast through onError to
        // every current subscriber, including earlier ones.
        try {
            onSubscribe.subscribe(subscriber);
        } catch (Exception e) {
            onError(e);
        }

        // Unsubscribing removes this subscriber, ends its upstream subscription on a derived
        // stream, and then runs onUnsubscribe if no one remains. For example, with two subscribers
        // the first unsubscribe skips onUnsubscribe and the second runs it.
        return new Subscription() {
            @Override
            public final void unsubscribe() {
                List list = getSubscribers(Observable.this);

                synchronized (list) {
                    list.remove(subscriber);
                }
                // The subscriber's own upstream subscription ends with it.
                Subscription upstream = upstreams == null ? null : upstreams.remove(subscriber);
                if (upstream != null) {
                    upstream.unsubscribe();
                }

                // Checked after removal, so onUnsubscribe runs whenever the list is empty at this
                // point, even if this subscriber had already been removed.
                if (list.isEmpty()) {
                    Action0 action0 = getOnUnsubscribe(Observable.this);
                    if (action0 != null) {
                        action0.invoke();
                    }
                }

            }
        };
    }


    /**
     * Each downstream subscriber gets its own subscription on this stream, and its values pass
     * through transformer. Creator.emit drops a null result, so a transformer returning null
     * filters that value out.
     */
    public final <R> Observable<R> map(final Callback<? super T, ? extends R> transformer) {
        Checks.checkParameter(transformer, "transformer");
        final Map<Callback, Subscription> mapUpstreams = new ConcurrentHashMap<Callback, Subscription>();
        // Declared inside this instance method, so clear() acts on this parent stream. When the
        // mapped stream loses its last subscriber, the parent drops all its subscribers and runs
        // its own onUnsubscribe, cascading up a chain of map and observeOn calls.
        class UnsubscribeAction implements Action0 {

            @Override
            public final Object invoke() {
                clear();
                return Unit.INSTANCE;
            }
        }

        Observable observable = CREATOR.create(new OnSubscribe<R>() {
            @Override
            public final void subscribe(final Callback<? super R, Unit> subscriber) {

                Checks.checkParameter(subscriber, "subscriber");
                class Mapper implements Callback {

                    @Override
                    public final Object invoke(Object it) {
                        CREATOR.emit(subscriber, transformer.invoke((T) it));
                        return Unit.INSTANCE;
                    }
                }

                // The key is the same downstream subscriber object that the derived stream's
                // unsubscribe handle removes and ends.
                mapUpstreams.put(subscriber, Observable.this.subscribe(new Mapper(), new Callback() {
                    @Override
                    public final Object invoke(Object it) {
                        Checks.checkParameter(it, "it");
                        // Errors reach the downstream subscriber only if it is also an
                        // ErrorListener; ActionSubscriber is one, through its optional error
                        // callback.
                        if (subscriber instanceof ErrorListener) {
                            ((ErrorListener) subscriber).onError((Throwable) it);
                        }

                        return Unit.INSTANCE;
                    }

                }));
            }
        }, new UnsubscribeAction());
        // Set right after create so the derived stream's unsubscribe handles can find these
        // upstream subscriptions.
        observable.upstreams = mapUpstreams;

        // A derived stream takes over the parent's target scheduler when one is set, so a second
        // setScheduler on it would throw.
        if (this.scheduler != null) {
            observable.setScheduler(this.scheduler);
        }

        return observable;
    }

    /**
     * Allowed only once per stream: it records the scheduler and returns a new stream whose
     * subscribers receive each value through a worker of that scheduler. A second call throws
     * IllegalArgumentException.
     */
    private Observable<T> setScheduler(TaskExecutor scheduler) {
        Checks.checkParameter(scheduler, "scheduler");
        boolean isDefault = this.scheduler == null;

        if (isDefault) {
            this.scheduler = scheduler;
            // As in map, clear() here acts on this stream, not the returned one.
            class UnsubscribeAction implements Action0 {

                @Override
                public final Object invoke() {
                    clear();
                    return Unit.INSTANCE;
                }
            }

            return CREATOR.create(new OnSubscribe() {
                @Override
                public final void subscribe(final Callback subscriber) {
                    Checks.checkParameter(subscriber, "subscriber");
                    Observable.this.subscribe(new Callback() {
                        @Override
                        public final Object invoke(final Object it) {
                            // Read at delivery time through the static accessor, so the worker
                            // comes from the scheduler recorded on this stream.
                            TaskExecutor taskExecutor = getScheduler(Observable.this);
                            if (taskExecutor == null) {
                                Checks.throwNpe();
                            }

                            // One worker per value: a new ExecutorWorker for the io pool, or the
                            // shared MainWorker for a main-thread executor.
                            taskExecutor.createWorker().schedule(new Runnable() {
                                @Override
                                public final void run() {
                                    CREATOR.emit(subscriber, it);
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    }, new Callback() {
                        @Override
                        public final Object invoke(Object it) {
                            Checks.checkParameter(it, "it");
                            if (subscriber instanceof ErrorListener) {
                                ((ErrorListener) subscriber).onError((Throwable) it);
                            }

                            return Unit.INSTANCE;

                        }
                    });

                }

            }, new UnsubscribeAction());
        } else {
            throw new IllegalArgumentException("you already had set target scheduler for subscriber!!");
        }
    }

    /**
     * Works like map without a transform: each value from this stream is handed to a worker of
     * scheduler and emitted downstream there. Errors, by contrast, are forwarded at once on the
     * thread that raised them.
     */
    public final Observable<T> observeOn(final TaskExecutor scheduler) {
        Checks.checkParameter(scheduler, "scheduler");
        final Map<Callback, Subscription> observeUpstreams = new ConcurrentHashMap<Callback, Subscription>();

        class UnsubscribeAction implements Action0 {
            @Override
            public final Object invoke() {
                clear();
                return Unit.INSTANCE;
            }
        }

        Observable observable = CREATOR.create(new OnSubscribe() {
            @Override
            public final void subscribe(final Callback subscriber) {
                Checks.checkParameter(subscriber, "subscriber");

                observeUpstreams.put(subscriber, Observable.this.subscribe(new Callback() {
                    @Override
                    public final Object invoke(final Object it) {
                        // On the io pool, consecutive values can run on different threads, so
                        // their delivery order is not fixed. The main-thread worker runs a value
                        // inline when already on the main thread and posts it otherwise.
                        scheduler.createWorker().schedule(new Runnable() {
                            @Override
                            public final void run() {
                                CREATOR.emit(subscriber, it);

                            }
                        });
                        return Unit.INSTANCE;
                    }

                }, new Callback() {
                    @Override
                    public final Object invoke(Object it) {
                        Checks.checkParameter(it, "it");
                        if (subscriber instanceof ErrorListener) {
                            ((ErrorListener) subscriber).onError((Throwable) it);
                        }

                        return Unit.INSTANCE;
                    }

                }));
            }

        }, new UnsubscribeAction());
        // Same role as in map: lets unsubscribe handles end the matching upstream subscription.
        observable.upstreams = observeUpstreams;

        if (this.scheduler != null) {
            observable.setScheduler(this.scheduler);
        }

        return observable;
    }

    /**
     * Drops every subscriber at once, then runs onUnsubscribe, which for a stream built by map or
     * observeOn clears its parent in turn.
     */
    public final void clear() {
        subscribers.clear();

        Action0 action0 = onUnsubscribe;
        if (action0 != null) {
            action0.invoke();
        }
    }

    /**
     * Every subscriber gets the same throwable; for an ActionSubscriber this means its error
     * callback, if it has one.
     */
    public final void onError(Throwable e) {
        Checks.checkParameter(e, "e");

        for (Subscriber<T> subscriber : subscribers) {
            subscriber.onError(e);
        }
    }

    /**
     * Returns whether the list is non-empty after delivery. For example, with no subscribers it
     * returns false, telling the caller the value reached no one.
     */
    public final boolean emit(T result) {
        Checks.checkParameter(result, "result");
        List<Subscriber<T>> subscribers = this.subscribers;
        for (Subscriber<T> subscriber : subscribers) {

            CREATOR.emit(subscriber, result);
        }

        return !subscribers.isEmpty();
    }

    public final Subscription subscribe(Callback<? super T, Unit> subscriber) {
        Checks.checkParameter(subscriber, "subscriber");
        return subscribe(new ActionSubscriber<T>(subscriber, null));
    }

    /**
     * Static accessors that the anonymous classes use to reach this stream's private state.
     */
    public static final TaskExecutor getScheduler(Observable observable) {
        return observable.scheduler;
    }

    public static final List getSubscribers(Observable observable) {
        return observable.subscribers;
    }

    public static final Action0 getOnUnsubscribe(Observable observable) {
        return observable.onUnsubscribe;
    }

    public static final class Creator {

        /**
         * Skips delivery when the value or the callback is null; this is how a map transformer
         * returning null suppresses a value.
         */
        public static void emit(Callback callback, Object result) {
            if (result != null && callback != null) {
                callback.invoke(result);
            }

        }

        public static <T> Observable<T> create(OnSubscribe<T> onSubscribe, Action0 onUnsubscribe) {

            Checks.checkParameter(onSubscribe, "onSubscribe");
            return new Observable<T>(onSubscribe, onUnsubscribe);
        }

        private Creator() {
        }
    }


}
