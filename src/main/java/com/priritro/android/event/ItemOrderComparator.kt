/*
 * Sorts description items in ascending order of their order field.
 */
package com.priritro.android.event

import java.util.Comparator

class ItemOrderComparator<T : EventDescriptionItem> : Comparator<T> {
    override fun compare(o1: T, o2: T) : Int = o1.order.compareTo(o2.order)
}
