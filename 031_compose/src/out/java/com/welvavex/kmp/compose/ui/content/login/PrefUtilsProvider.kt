/*
 * Looks up a PrefUtilsInterface instance from Koin each time it is invoked, passing along the
 * given qualifier and parameters.
 */
package com.welvavex.kmp.compose.ui.content.login

import com.welvavex.data.PrefUtilsInterface
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PrefUtilsProvider(
    private val receiver: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> Any? {
    /**
     * A scoped component resolves from its own scope; any other component uses the root scope of
     * its Koin instance.
     */
    override fun invoke(): Any? = if (receiver is KoinScopeComponent) {
        receiver.scope.get(
            PrefUtilsInterface::class, qualifier, parameters
        )
    } else {
        receiver.getKoin().scopeRegistry.rootScope.get(PrefUtilsInterface::class, qualifier, parameters)
    }
}
