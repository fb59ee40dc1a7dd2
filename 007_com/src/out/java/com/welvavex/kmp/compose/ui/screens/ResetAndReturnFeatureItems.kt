/*
 * Clears the view model's pending feature item add request, then hands the items back through the
 * back-with-result callback.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

internal suspend fun resetAndReturnFeatureItems(
    viewModel: GISFeatureItemViewModel,
    onBackWithResult: (Any?) -> Unit,
    items: List<FeatureItem>
) {
    // Reset runs first; if it throws, the callback is never invoked and no result is returned.
    viewModel.resetFeatureItemsAddRequest()
    onBackWithResult(items)
}
