/*
 * Records the domain module's deeplinkHandler definition, which has no dependencies and is bound
 * as DeeplinkHandler.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.di.deeplinkHandler", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", binds = ["com.almefen.flow.core.domain.deeplinks.DeeplinkHandler", "com.almefen.flow.core.domain.deeplinks.DeeplinkHandler"])
public class _KSP_ComCyreRiaCoreDomainDiDeeplinkHandler
