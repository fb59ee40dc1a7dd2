/*
 * Runs as a suspend block: a non-empty navigation target is passed to onNavigate, and the view
 * model's navigation target is then cleared, so the same target is not navigated to again.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import kotlinx.coroutines.CoroutineScope

private class ModelAttributesScreenContent6Lambda1(
    private val onNavigate: (String) -> Unit,
    private val viewModel: ModelAttributesViewModel,
    private val navigationTarget: androidx.compose.runtime.State<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (navigationTarget.value.isNotEmpty()) {
            onNavigate(navigationTarget.value.toString())
            viewModel.clearNavigationTargetState()
        }
    }
}
