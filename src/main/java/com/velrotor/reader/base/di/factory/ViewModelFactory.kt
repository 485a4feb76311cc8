/*
 * Creates ViewModels from a map of providers keyed by class, serving as a ViewModelProvider
 * factory.
 */
package com.velrotor.reader.base.di.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Provider

class ViewModelFactory(
    private var creators: MutableMap<Class<out ViewModel>, @JvmSuppressWildcards
    Provider<BaseViewModel<*>>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<BaseViewModel<*>>? = creators[modelClass]
        // With no exact key, takes the first entry whose key is a subclass of the requested class;
        // map iteration order picks among several matches.
        if (creator == null) {
            for ((key, value) in creators) {
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        // An unmatched class throws IllegalArgumentException, while provider failures are rethrown
        // wrapped in RuntimeException.
        requireNotNull(creator) { "unknown model class $modelClass" }
        return try {
            creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
