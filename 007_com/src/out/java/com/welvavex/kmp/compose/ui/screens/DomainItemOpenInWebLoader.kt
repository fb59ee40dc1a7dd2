/*
 * Copies the view model's check for showing the open-in-webapp option into a mutable state that
 * the screen can observe.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.MutableState

import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

private class DomainItemOpenInWebLoader(
    private val viewModel: DomainItemViewModel,
    private val isOpenInWebEnabled: MutableState<Boolean>,
) {
    suspend fun load() {
        isOpenInWebEnabled.value = viewModel.identifyFeaturesHelper.shouldShowOpenInWebapp()
    }
}
