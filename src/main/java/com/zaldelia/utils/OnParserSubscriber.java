package com.zaldelia.utils;

/**
 * Receives the result of a parse that {@link com.zaldelia.utils.rxjava.RxJavaCreate} ran off the
 * main thread.
 */
public interface OnParserSubscriber<T> {
    /**
     * Called on the main thread, once for each value the parse emits.
     */
    void onNext(T t);
}
