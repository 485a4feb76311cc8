package com.trello.rxlifecycle3.kotlin

import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.q

/**
 * Binds this source to the lifecycle of [provider].
 */
fun <T, E> q<T>.bindToLifecycle(provider: LifecycleProvider<E>): q<T> {
    // The stream ends when the provider reaches the end of its lifecycle.
    return compose(provider.bindToLifecycle<T>())
}
