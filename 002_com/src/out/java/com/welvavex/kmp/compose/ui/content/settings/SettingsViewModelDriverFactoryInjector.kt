/*
 * Resolves a DriverFactory from Koin on every invoke. It looks in the given component's own scope
 * when it has one and in the root scope otherwise. The optional qualifier and parameters are
 * passed straight to the lookup.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.data.repository.DriverFactory
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SettingsViewModelDriverFactoryInjector(
    private val injectComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> DriverFactory {
    override fun invoke(): DriverFactory {
        if (injectComponent is KoinScopeComponent) {
            return injectComponent.scope.get(
                DriverFactory::class,
                qualifier,
                parameters
            )
        } else {
            // Without a scope of its own, the component reaches the root scope through its Koin
            // instance.
            val koin = injectComponent.getKoin()
            val rootScope = koin.scopeRegistry.rootScope
            return rootScope.get(
                DriverFactory::class,
                qualifier,
                parameters
            )
        }
    }
}
