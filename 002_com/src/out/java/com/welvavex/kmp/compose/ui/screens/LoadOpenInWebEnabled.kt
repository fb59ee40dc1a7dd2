package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Evaluates whether Open in Web App button should be shown.
 */
internal suspend fun loadOpenInWebEnabled(
    viewModel: DomainItemViewModel,
    isOpenInWebEnabled: MutableState<Boolean>
) {
    // Overwrites the state with the helper's current answer, so the button follows the latest
    // check.
    isOpenInWebEnabled.value = viewModel.identifyFeaturesHelper.shouldShowOpenInWebapp()
}
