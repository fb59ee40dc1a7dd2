package com.welvavex.kmp.compose.ui.content.map

/**
 * Clears the local GIS attachments.
 * @param viewModel a [GISFeatureCreateViewModel] instance.
 */
fun clearLocalAttachments(viewModel: GISFeatureCreateViewModel) {
    // All clearing rules live in the view model; this wrapper adds no checks.
    viewModel.clearLocalGISAttachments()
}
