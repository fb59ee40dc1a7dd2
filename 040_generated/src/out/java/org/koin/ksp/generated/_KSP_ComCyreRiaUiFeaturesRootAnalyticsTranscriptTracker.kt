/*
 * Empty marker class recording TranscriptTracker's module tag and its one dependency, the
 * AnalyticsEventDispatcher supplied to its analyticsDispatcher parameter.
 */
package org.koin.ksp.generated

@Suppress("RemoveRedundantQualifierName")
@org.koin.meta.annotations.MetaDefinition(
		value = "com.almefen.flow.ui.features.root.analytics.TranscriptTracker",
		moduleTagId = "8sv517:ComCyreRiaDiAppModule",
		dependencies = ["analyticsDispatcher:com.almefen.flow.core.domain.analytics.AnalyticsEventDispatcher" ],
)
public class _KSP_ComCyreRiaUiFeaturesRootAnalyticsTranscriptTracker
