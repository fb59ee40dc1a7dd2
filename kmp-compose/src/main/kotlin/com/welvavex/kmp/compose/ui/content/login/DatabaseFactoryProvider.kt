/*
 * Resolves a DatabaseFactory from Koin each time the provider is invoked, so it can be passed
 * wherever a () -> DatabaseFactory is expected. The qualifier and the parameter supplier are
 * forwarded unchanged to the lookup.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.repository.DatabaseFactory

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DatabaseFactoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DatabaseFactory {

    // Resolves from the component's own scope if it has one, otherwise from the root scope.
    override operator fun invoke() : DatabaseFactory {
        // Each call does a new lookup; whether Koin returns the same instance depends on how
        // DatabaseFactory is registered.
        return if (component is KoinScopeComponent) {
            component.scope.get(
                clazz = DatabaseFactory::class,
                qualifier = qualifier,
                parameters = parameters
            )
        } else {
            component.getKoin().get(
                clazz = DatabaseFactory::class,
                qualifier = qualifier,
                parameters = parameters
            )
        }
    }
}
