/*
 * Copies the open-in-web flag from the view model's identifyFeaturesHelper into the given Compose
 * state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal suspend fun updateOpenInWebEnabled(
    viewModel: DomainItemViewModel,
    isOpenInWebEnabled: MutableState<Boolean>,
) {
    val shouldShowOpenInWebapp = viewModel.identifyFeaturesHelper.shouldShowOpenInWebapp()
    isOpenInWebEnabled.value = shouldShowOpenInWebapp
}
