/*
 * A function that, on every invoke, asks Koin for EventDetailsViewModel from the owner's view
 * model store, using the stored qualifier and parameters. The owner must also be a
 * ViewModelStoreOwner, or the cast throws.
 */
package com.priritro.android.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LazyViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<ViewModel> {
    override fun invoke(): ViewModel {
        return (owner as ViewModelStoreOwner).getViewModel(qualifier, clazz = EventDetailsViewModel::class, parameters = parameters)
    }
}
