/*
 * Clears the view model's feature-item add request, then hands the given feature items back
 * through a result callback.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

/**
 * Resets the add-request state, then returns [items] through [onBackWithResult].
 */
private class ResetFeatureItemsAndNavigateBack(
    private val viewModel: GISFeatureItemViewModel,
    private val onBackWithResult: (Any) -> Unit,
    private val items: List<FeatureItem>,
) {
    operator fun invoke() {
        // The reset runs first, so the request is already cleared when the receiver gets the
        // items.
        viewModel.resetFeatureItemsAddRequest()
        onBackWithResult(items)
    }
}
