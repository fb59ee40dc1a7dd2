/*
 * Copies each emitted metric-units flag into the view model's isUseMetric state.
 */
package com.welvavex.kmp.compose.ui.content.map

import kotlinx.coroutines.flow.FlowCollector

internal class UseMetricCollector(
    private val viewModel: GISFeatureItemViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.isUseMetric.value = value
    }
}
