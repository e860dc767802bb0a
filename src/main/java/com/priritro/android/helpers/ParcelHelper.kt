package com.priritro.android.helpers

import android.os.Parcelable

/**
 * The CREATOR that @Parcelize generates: Kotlin sources cannot name it directly.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> creatorOf(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
