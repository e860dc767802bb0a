package com.priritro.android.event.search.filters.selection

/** Selection of a single date at a time. */
class SingleDateSelection
