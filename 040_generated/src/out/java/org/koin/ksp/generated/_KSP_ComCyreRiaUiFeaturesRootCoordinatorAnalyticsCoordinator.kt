/*
 * Empty marker class recording AnalyticsCoordinator's module tag and its five constructor
 * dependencies, each given as parameter name and type.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaDefinition(
		value = "com.almefen.flow.ui.features.root.coordinator.AnalyticsCoordinator",
		moduleTagId = "8sv517:ComCyreRiaDiAppModule",
		dependencies = ["analyticsBroker:com.almefen.flow.core.domain.analytics.AnalyticsBroker" ,"analyticsProcessor:com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher" ,"errorReporter:com.almefen.flow.ui.errors.ErrorReporter" ,"errorHandlingFactory:com.almefen.flow.ui.errors.ErrorHandlingFactory" ,"contextProvider:com.almefen.flow.core.domain.coroutines.CoroutineContextProvider" ],
)
public class _KSP_ComCyreRiaUiFeaturesRootCoordinatorAnalyticsCoordinator
