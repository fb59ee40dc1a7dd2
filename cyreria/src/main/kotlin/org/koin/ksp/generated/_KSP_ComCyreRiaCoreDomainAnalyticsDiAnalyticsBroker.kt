/*
 * Carries, for Koin, the description of the analyticsBroker definition in the analytics domain
 * module: its two named dependencies and the AnalyticsBroker type it binds.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
	value = "com.almefen.flow.core.domain.analytics.di.analyticsBroker",
	moduleTagId = "b4rbg9:ComCyreRiaCoreDomainAnalyticsDiAnalyticsDomainModule",
	dependencies = ["getUserIdUseCase:com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase",
		"deviceInfo:com.almefen.flow.core.domain.values.DeviceInfo"],
	binds = ["com.almefen.flow.core.domain.analytics.AnalyticsBroker"]
)
public class _KSP_ComCyreRiaCoreDomainAnalyticsDiAnalyticsBroker
