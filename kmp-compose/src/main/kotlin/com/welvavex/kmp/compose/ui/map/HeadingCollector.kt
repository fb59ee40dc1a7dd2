package com.welvavex.kmp.compose.ui.map

import kotlinx.coroutines.flow.FlowCollector

internal class HeadingCollector(
  private val viewModel: DesktopMapViewModel
) : FlowCollector<Double> {
  /**
   * Collects a received [value]. Since [emit] is a suspending function, this can suspend when
   * needed when collecting this value. This function is exception transparent.
   *
   * @param value The incoming value to collect.
   */
  override suspend fun emit(value: Double) {
    // The map heading is sent first, so if this emit suspends, the compass update waits until it
    // completes.
    this.viewModel.platformMapUiState.headingFlow.emit(value)
    this.viewModel._compassHeadingFlow.emit(value)
  }
}
