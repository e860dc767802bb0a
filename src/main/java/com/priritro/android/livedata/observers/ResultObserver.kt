/*
 * map and observe work together: map drops the value the source already held, and observe drops
 * nulls.
 */
package com.priritro.android.livedata.observers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.priritro.android.common.models.ResponseWrapper

/**
 * Delivery of request results to a screen: each result once, while the screen is started.
 */
object ResultObserver {
    /** The results that arrive from now on (not one left from before). */
    fun <T> map(source: LiveData<ResponseWrapper<T>>): LiveData<ResponseWrapper<T>> {
        val fresh = MediatorLiveData<ResponseWrapper<T>>()
        val skipped = source.value
        // The check is by identity. The exact object held at mapping time is skipped, even if it
        // is posted again later, while an equal new object passes.
        fresh.addSource(source) { if (it !== skipped) fresh.value = it }
        return fresh
    }

    fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, onResult: (T) -> Unit) =
        data.observe(owner, { value -> if (value != null) onResult(value) })
}
