/*
 * Declares the view models that Koin can create; each viewModel entry builds a new instance
 * without arguments when a screen asks for one, and the module has to be loaded when Koin starts.
 */
package com.priritro.android.di

import com.priritro.android.booking.BookingViewModel
import com.priritro.android.event.EventDetailsViewModel
import com.priritro.android.event.search.SearchViewModel
import com.priritro.android.host.planning.HostCalendarViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin definitions of the app.
 */
object AppModules {
    fun appModule(): Module = module {
        viewModel { BookingViewModel() }
        viewModel { EventDetailsViewModel() }
        viewModel { SearchViewModel() }
        viewModel { HostCalendarViewModel() }
    }
}
