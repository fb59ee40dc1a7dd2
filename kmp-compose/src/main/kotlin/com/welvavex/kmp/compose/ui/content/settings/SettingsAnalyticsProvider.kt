/*
 * Resolves an AnalyticsInterface from Koin on every call, preferring the component's own scope and
 * forwarding the optional qualifier and parameters.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.kmp.core.analytics.AnalyticsInterface

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SettingsAnalyticsProvider(
    private val koinComponent : KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> AnalyticsInterface {

    /**
     * A KoinScopeComponent is looked up in its own scope, so scope-bound definitions can resolve.
     */
    override fun invoke(): AnalyticsInterface =
        if (koinComponent is KoinScopeComponent) {
            koinComponent.scope.get(
                AnalyticsInterface::class,
                qualifier,
                parameters
            )
        } else {
            // Any other component falls back to the global Koin container.
            koinComponent.getKoin().get(
                AnalyticsInterface::class,
                qualifier,
                parameters
            )
        }
}
