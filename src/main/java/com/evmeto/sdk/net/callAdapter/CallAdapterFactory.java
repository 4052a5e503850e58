/*
 * Wraps RxJava's Retrofit call adapter so service methods returning Observable get scheduler hops.
 * get declines other return types, lets RxJavaCallAdapterFactory build the adapter for the
 * declared type, and wraps it in ScheduledCallAdapter. That wrapper applies subscribeOn and then
 * observeOn to every Observable it adapts.
 */
package com.evmeto.sdk.net.callAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Scheduler;

/**
 * Adapts service methods returning Observable: the call runs when subscribed, on subscribeOn, and
 * results are delivered on observeOn. Either scheduler may be null, which leaves that step out.
 * Non-2xx responses fail with retrofit2.HttpException. Other return types (e.g. Call) are left
 * to Retrofit's other adapters.
 */
public class CallAdapterFactory extends CallAdapter.Factory {

    private final RxJavaCallAdapterFactory rxFactory = RxJavaCallAdapterFactory.create();
    private final Scheduler subscribeOn;
    private final Scheduler observeOn;

    private CallAdapterFactory(Scheduler subscribeOn, Scheduler observeOn) {
        this.subscribeOn = subscribeOn;
        this.observeOn = observeOn;
    }

    public static CallAdapterFactory create(Scheduler subscribeOn, Scheduler observeOn) {
        return new CallAdapterFactory(subscribeOn, observeOn);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null makes Retrofit try the next registered call adapter factory.
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // The cast is needed because the RxJava factory returns a wildcard adapter. For an
        // Observable return type, that adapter yields an Observable.
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Observable<?>> rxAdapter =
                (CallAdapter<Object, Observable<?>>) rxFactory.get(returnType, annotations, retrofit);
        return new ScheduledCallAdapter(rxAdapter, subscribeOn, observeOn);
    }

    private static final class ScheduledCallAdapter implements CallAdapter<Object, Observable<?>> {
        private final CallAdapter<Object, Observable<?>> delegate;
        private final Scheduler subscribeOn;
        private final Scheduler observeOn;

        ScheduledCallAdapter(CallAdapter<Object, Observable<?>> delegate, Scheduler subscribeOn, Scheduler observeOn) {
            this.delegate = delegate;
            this.subscribeOn = subscribeOn;
            this.observeOn = observeOn;
        }

        @Override
        public Type responseType() {
            // Delegating keeps Retrofit converting the body to the type the RxJava adapter
            // expects, for example User for Observable<User>.
            return delegate.responseType();
        }

        @Override
        public Observable<?> adapt(Call<Object> call) {
            Observable<?> observable = delegate.adapt(call);
            // subscribeOn sets the thread where the call runs, and observeOn, applied after it,
            // moves the onNext, onError and onCompleted deliveries to its scheduler. A null
            // scheduler leaves that hop out, so results arrive on whatever thread ran the call.
            if (subscribeOn != null) {
                observable = observable.subscribeOn(subscribeOn);
            }
            if (observeOn != null) {
                observable = observable.observeOn(observeOn);
            }
            return observable;
        }
    }
}
