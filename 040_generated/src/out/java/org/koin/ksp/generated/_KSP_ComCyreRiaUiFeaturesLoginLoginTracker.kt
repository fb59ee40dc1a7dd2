/*
 * Empty marker class recording LoginTracker's module tag and its single dependency, an
 * AnalyticsEventDispatcher passed as analyticsDispatcher.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaDefinition(
		value = "com.almefen.flow.ui.features.login.LoginTracker",
		moduleTagId = "8sv517:ComCyreRiaDiAppModule",
		dependencies = ["analyticsDispatcher:com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher" ],
)
public class _KSP_ComCyreRiaUiFeaturesLoginLoginTracker
