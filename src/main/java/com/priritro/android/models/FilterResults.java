/*
 * Contract for result wrappers that return a list of one Filter subtype through getList.
 */
package com.priritro.android.models;

import com.priritro.android.event.search.filters.Filter;

import java.util.List;

public interface FilterResults<T extends Filter> {

    List<T> getList();
}
