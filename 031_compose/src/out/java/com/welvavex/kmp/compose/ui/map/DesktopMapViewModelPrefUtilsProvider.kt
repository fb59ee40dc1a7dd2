/*
 * Supplies a PrefUtilsInterface from Koin on demand, as a function value that the view model can
 * call lazily.
 */
package com.welvavex.kmp.compose.ui.map

import com.welvavex.data.PrefUtilsInterface
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
        class DesktopMapViewModelPrefUtilsProvider(
            private val thisInject: KoinComponent,
            private val qualifier: Qualifier?,
            private val parameters: (() -> ParametersHolder)?,
        ) : () -> PrefUtilsInterface {
            /**
             * Each call resolves again and keeps no cached instance. A KoinScopeComponent resolves
             * from its own scope, and any other component resolves from the root scope. The
             * qualifier and parameters pass through unchanged.
             */
            override fun invoke(): PrefUtilsInterface =
                if (thisInject is KoinScopeComponent) {
                    thisInject.scope.get(PrefUtilsInterface::class, qualifier, parameters)
                } else {
                    thisInject.koin.scopeRegistry.rootScope.get(PrefUtilsInterface::class, qualifier, parameters)
                }
        }
