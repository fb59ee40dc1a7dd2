/*
 * Resolves a GlobalDatabase from Koin on every call, preferring the component's own scope and
 * forwarding the optional qualifier and parameters.
 */
package com.welvavex.kmp.compose.ui.content.settings

import com.welvavex.global.GlobalDatabase

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SettingsGlobalDatabaseProvider(
    private val koinComponent : KoinComponent,
    private val qualifier: Qualifier? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> GlobalDatabase {

    /**
     * A KoinScopeComponent is looked up in its own scope, so scope-bound definitions can resolve.
     */
    override fun invoke(): GlobalDatabase =
        if (koinComponent is KoinScopeComponent) {
            koinComponent.scope.get(
                GlobalDatabase::class,
                qualifier,
                parameters
            )
        } else {
            // Any other component falls back to the global Koin container.
            koinComponent.getKoin().get(
                GlobalDatabase::class,
                qualifier,
                parameters
            )
        }
}
