/*
 * Holds a picker's event types; the selected ones are filtered again on every read.
 */
package com.priritro.android.event.search.filters.type

/** The event types of a picker, each checked or not. */
class SelectableEventTypeList(val eventTypes: List<SelectableEventType>) {
    val selectedEventTypes: List<SelectableEventType>
        get() = eventTypes.filter { it.selected }
}
