/*
 * Wraps a list of LanguageFilter values so that code working with FilterResults can get at them
 * through getList.
 */
package com.priritro.android.models;

import com.priritro.android.event.search.filters.language.LanguageFilter;

import java.util.List;

public class LanguageResults implements FilterResults<LanguageFilter> {
    public List<LanguageFilter> languages;

    @Override
    public List<LanguageFilter> getList() {
        // Returns the field itself, which can be null if it was never set.
        return languages;
    }
}
