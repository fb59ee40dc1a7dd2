/*
 * Records coroutineContextProvider directly in the root domain module with no dependencies;
 * streamTranscriptionManager is one of the shown definitions that consumes it.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
    moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule",
    value = "com.almefen.flow.core.domain.di.coroutineContextProvider",
    binds = ["com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"]
)
class _KSP_ComCyreRiaCoreDomainDiCoroutineContextProvider
