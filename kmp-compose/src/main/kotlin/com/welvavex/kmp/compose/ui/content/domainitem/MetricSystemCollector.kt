/*
 * Collects a metric-system flag and copies it into the view model's weather information state on
 * each emission.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MetricSystemCollector(
    private val viewModel: DomainItemViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._weatherInformationState.update { it.copy(shouldUseMetricSystem = value) }
    }
}
