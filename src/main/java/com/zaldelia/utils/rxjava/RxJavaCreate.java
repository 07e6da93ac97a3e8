package com.zaldelia.utils.rxjava;

import com.zaldelia.utils.OnParserSubscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs {@link #subscribe(ObservableEmitter)} on an io worker as soon as it is created and delivers
 * what it emits on the main thread, to the overridable observer methods and to the optional
 * {@link OnParserSubscriber}.
 */
public abstract class RxJavaCreate<T> implements ObservableOnSubscribe<T>, Observer<T> {
    private final OnParserSubscriber<T> mSubscriber;

    public RxJavaCreate() {
        this(null);
    }

    public RxJavaCreate(OnParserSubscriber<T> subscriber) {
        // Assigned before the chain starts so that onNext always sees it.
        mSubscriber = subscriber;
        // Subscribing in the constructor means subscribe may run on the io thread before a
        // subclass constructor finishes. It should read only state set before super().
        Observable.create(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    @Override
    public abstract void subscribe(ObservableEmitter<T> emitter) throws Exception;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (mSubscriber != null) mSubscriber.onNext(t);
    }

    /**
     * Errors thrown by subscribe end here unless this is overridden; the OnParserSubscriber is
     * never told.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
