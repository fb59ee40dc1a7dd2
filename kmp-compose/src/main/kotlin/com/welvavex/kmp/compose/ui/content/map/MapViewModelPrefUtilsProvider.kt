package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.PrefUtilsInterface
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the preferences from the component's own scope when it has one, else from the root scope
@OptIn(KoinInternalApi::class)
internal fun viewModelUserPreferencesDelegate(
    vm: KoinComponent,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): Lazy<PrefUtilsInterface> = lazy {
    // Resolution happens on first access, so a scoped component gets its own scope's binding
    // instead of the root one.
    if (vm is KoinScopeComponent) {
        vm.scope.get<PrefUtilsInterface>(qualifier, parameters)
    } else {
        vm.getKoin().scopeRegistry.rootScope.get<PrefUtilsInterface>(qualifier, parameters)
    }
}
