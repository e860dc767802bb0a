/*
 * FilterResults for food filters; getList returns the foods field itself, null if never set.
 */
package com.priritro.android.models;

import com.priritro.android.event.search.filters.cuisine.FoodFilter;

import java.util.List;

public class FoodResults implements FilterResults<FoodFilter> {

    public List<FoodFilter> foods;

    @Override
    public List<FoodFilter> getList() {
        return foods;
    }
}
