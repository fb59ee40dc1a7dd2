package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

/**
 * Loads the flag describing whether the item can be opened in the web app,
 * as reported by [IdentifyFeaturesHelper.shouldShowOpenInWebapp], and stores
 * it in [isOpenInWebEnabled].
 */
internal suspend fun loadOpenInWebEnabled(
    viewModel: DomainItemViewModel,
    isOpenInWebEnabled: MutableState<Boolean>,
) {
    // The state keeps its previous value until the helper returns; writing it then recomposes
    // every reader of the flag.
    isOpenInWebEnabled.value = viewModel.identifyFeaturesHelper.shouldShowOpenInWebapp()
}
