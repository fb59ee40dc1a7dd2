package com.welvavex.kmp.compose.ui.screens

import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

/**
 * Clears the pending feature items add request, then returns [result] through [onBackWithResult].
 */
internal fun returnFeatureItems(
    viewModel: GISFeatureItemViewModel,
    onBackWithResult: (Any?) -> Unit,
    result: List<FeatureItem>,
) {
    // The request is cleared first, so it is no longer pending when the caller receives the
    // result.
    viewModel.resetFeatureItemsAddRequest()
    onBackWithResult(result)
}
