package com.trello.rxlifecycle3.kotlin

import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Observable

/**
 * Binds this source to the lifecycle of [provider].
 */
fun <T, E> Observable<T>.bindToLifecycle(provider: LifecycleProvider<E>): Observable<T> {
    // The stream ends when the provider reaches the end of its lifecycle.
    return compose(provider.bindToLifecycle<T>())
}
