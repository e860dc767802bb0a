package com.priritro.android.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin definitions of the app.
 */
object AppModules {
    fun appModule(): Module = module {
    }
}
