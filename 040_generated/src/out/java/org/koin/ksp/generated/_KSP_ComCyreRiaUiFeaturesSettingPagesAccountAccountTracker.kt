/*
 * Empty marker class recording AccountTracker's module tag and its one dependency, an
 * AnalyticsEventDispatcher for the analyticsDispatcher constructor parameter.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaDefinition(
		value = "com.almefen.flow.ui.features.setting.pages.account.AccountTracker",
		moduleTagId = "8sv517:ComCyreRiaDiAppModule",
		dependencies = ["analyticsDispatcher:com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher" ],
)
public class _KSP_ComCyreRiaUiFeaturesSettingPagesAccountAccountTracker
