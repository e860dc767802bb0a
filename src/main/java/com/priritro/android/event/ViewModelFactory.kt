/*
 * A singleton function that builds a new EventActionsViewModel on every call.
 */
package com.priritro.android.event

internal object ViewModelFactory : Function0<EventActionsViewModel> {
    override fun invoke(): EventActionsViewModel = EventActionsViewModel()
}
