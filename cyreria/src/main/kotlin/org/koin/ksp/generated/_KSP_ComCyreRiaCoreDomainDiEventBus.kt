/*
 * Records the domain module's eventBus definition, bound as EventBus, whose only dependency is a
 * CoroutineContextProvider named coroutineContextProvider.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(value = "com.almefen.flow.core.domain.di.eventBus", moduleTagId = "lowlkp:ComCyreRiaCoreDomainDiDomainModule", dependencies = ["coroutineContextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider"], binds = ["com.almefen.flow.core.domain.events.EventBus"])
public class _KSP_ComCyreRiaCoreDomainDiEventBus
