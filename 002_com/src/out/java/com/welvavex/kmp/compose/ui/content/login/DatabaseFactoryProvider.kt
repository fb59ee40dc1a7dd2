/*
 * Resolves a DatabaseFactory from Koin on each call, using the injecting component's own scope
 * when it has one and the root scope otherwise, with the optional qualifier and parameters passed
 * through.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.repository.DatabaseFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Implements () -> DatabaseFactory, so resolution waits until invoked.
 */
class DatabaseFactoryProvider(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null,
) : () -> DatabaseFactory {
    override fun invoke(): DatabaseFactory {
        return when (val thisInject = thisInject) {
            is KoinScopeComponent -> thisInject.scope.get(qualifier = qualifier, parameters = parameters)
            else -> thisInject.getKoin().scopeRegistry.rootScope.get(qualifier = qualifier, parameters = parameters)
        }
    }
}
