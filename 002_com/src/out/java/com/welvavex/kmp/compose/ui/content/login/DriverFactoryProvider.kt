/*
 * Resolves a DriverFactory from Koin on each call, using the injecting component's own scope when
 * it has one and the root scope otherwise, passing the optional qualifier and parameters through.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.repository.DriverFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Implements () -> DriverFactory, so resolution waits until invoked.
 */
class DriverFactoryProvider(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null,
) : () -> DriverFactory {
    override fun invoke(): DriverFactory {
        return when (val thisInject = thisInject) {
            is KoinScopeComponent -> thisInject.scope.get(qualifier = qualifier, parameters = parameters)
            else -> thisInject.getKoin().scopeRegistry.rootScope.get(qualifier = qualifier, parameters = parameters)
        }
    }
}
