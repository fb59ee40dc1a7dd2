/*
 * Holds Koin metadata for the analyticsEventDispatcher definition, which lists no dependencies and
 * is bound as AnalyticsEventDispatcher.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

@MetaDefinition(
	value = "com.almefen.flow.core.domain.analytics.di.analyticsEventDispatcher",
	moduleTagId = "b4rbg9:ComCyreRiaCoreDomainAnalyticsDiAnalyticsDomainModule",
	binds = ["com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher"]
)
public class _KSP_ComCyreRiaCoreDomainAnalyticsDiAnalyticsEventDispatcher
