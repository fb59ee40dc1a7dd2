/*
 * Looks up a DriverFactory from Koin on every invocation, so it can serve as a () -> DriverFactory
 * callback. The lookup receives the stored qualifier and parameter supplier unchanged, and null
 * for either falls back to Koin's defaults.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.repository.DriverFactory

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DriverFactoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DriverFactory {

    // Resolves from the component's own scope if it has one, otherwise from the root scope.
    override operator fun invoke() : DriverFactory {
        // The lookup is repeated on every call, and the instance it returns depends on how
        // DriverFactory is registered.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                clazz = DriverFactory::class,
                qualifier = qualifier,
                parameters = parameters
            )
        } else {
            component.getKoin().get(
                clazz = DriverFactory::class,
                qualifier = qualifier,
                parameters = parameters
            )
        }
    }
}
