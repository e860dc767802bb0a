package com.priritro.android.event

import androidx.lifecycle.ViewModel

/** The view model that ViewModelFactory makes; nothing uses it. */
class EventActionsViewModel : ViewModel()
