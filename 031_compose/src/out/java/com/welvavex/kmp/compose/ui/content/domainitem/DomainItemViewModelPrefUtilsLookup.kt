/*
 * Resolves a PrefUtilsInterface from Koin each time it is invoked, passing the stored qualifier
 * and parameters through.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import com.welvavex.data.PrefUtilsInterface
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DomainItemViewModelPrefUtilsLookup(
	private val thisInject: KoinComponent,
	private val qualifier: Qualifier?,
	private val parameters: (() -> ParametersHolder)?
) : () -> PrefUtilsInterface {
	/**
	 * A KoinScopeComponent resolves from its own scope; any other KoinComponent falls back to the
	 * registry's root scope.
	 */
	override fun invoke(): PrefUtilsInterface = when (thisInject) {
		is KoinScopeComponent -> thisInject.scope.get(PrefUtilsInterface::class, qualifier, parameters)
		else -> thisInject.getKoin().scopeRegistry.rootScope.get(PrefUtilsInterface::class, qualifier, parameters)
	}
}
