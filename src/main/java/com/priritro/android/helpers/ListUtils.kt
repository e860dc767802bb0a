package com.priritro.android.helpers

object ListUtils {
    @JvmStatic
    fun isNotEmpty(list: Collection<*>?): Boolean = list != null && list.isNotEmpty()

    @JvmStatic
    fun isEmpty(list: Collection<*>?): Boolean = !isNotEmpty(list)
}
