/*
 * Adapts a value callback and an optional error callback to the Subscriber interface, so
 * Observable can push values and errors into plain callbacks. After handling a value or an error,
 * it ends its held Subscription when one is set.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Unit;

public final class ActionSubscriber<T> implements Subscriber {

    private Subscription subscription;

    private final Callback<T, Unit> action;

    private final Callback<Throwable, Unit> errorAction;

    public ActionSubscriber(Callback<? super T, Unit> action, Callback<? super Throwable, Unit> errorAction) {
        Checks.checkParameter(action, "subscriber");
        // The unchecked casts drop the wildcards, so the callbacks can be invoked with T and
        // Throwable directly.
        this.action = (Callback<T, Unit>) action;
        this.errorAction = (Callback<Throwable, Unit>) errorAction;
    }

    @Override
    public final void onError(Throwable e) {
        Checks.checkParameter(e, "e");
        Callback<Throwable, Unit> errorAction = this.errorAction;
        if (errorAction != null) {
            errorAction.invoke(e);
        }
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public final Object invoke(Object result) {
        action.invoke((T) result);
        Subscription subscription = this.subscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        return Unit.INSTANCE;
    }
}
