/*
 * Resolves an AnalyticsInterface from Koin each time it is invoked, so the settings view model can
 * fetch it on demand. The component passed in decides where the lookup happens, and the optional
 * qualifier and parameters are forwarded unchanged.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.core.analytics.AnalyticsInterface
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SettingsViewModelAnalyticsInjector(
    private val injectComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> AnalyticsInterface {
    override fun invoke(): AnalyticsInterface {
        // A scoped component resolves from its own scope; any other component falls back to the
        // Koin root scope.
        if (injectComponent is KoinScopeComponent) {
            return injectComponent.scope.get(
                AnalyticsInterface::class,
                qualifier,
                parameters
            )
        } else {
            val koin = injectComponent.getKoin()
            val rootScope = koin.scopeRegistry.rootScope
            return rootScope.get(
                AnalyticsInterface::class,
                qualifier,
                parameters
            )
        }
    }
}
